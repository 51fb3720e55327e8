/*
 * A Group that keeps a bounding box (x, y, w, h) of its Rectangle, Circle, Ellipse and nested
 * MovableGroup children. When its x or y is set, it moves each Positionable child by the same
 * delta. The box is recalculated on every add, insert and remove; setX and setY shift children
 * without touching w and h.
 */
package rs.zendenix.icmynet.media.client.view.common.graphics;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.Positionable;
import org.vaadin.gwtgraphics.client.VectorObject;
import org.vaadin.gwtgraphics.client.shape.Circle;
import org.vaadin.gwtgraphics.client.shape.Ellipse;
import org.vaadin.gwtgraphics.client.shape.Rectangle;

public class MovableGroup extends Group implements Positionable {

	/**
	 * Box fields start at 0, so unless the constructor sets x and y, the box always contains the
	 * origin.
	 */
	protected int x = 0;
	protected int y = 0;
	protected int w = 0;
	protected int h = 0;

	public MovableGroup() {
		super();
	}

	public MovableGroup(int x, int y) {
		super();
		this.x = x;
		this.y = y;
	}

	@Override
	public VectorObject add(VectorObject vo) {
		super.add(vo);
		recalculateMeasurements();
		return vo;
	}

	@Override
	public VectorObject insert(VectorObject vo, int beforeIndex) {
		super.insert(vo, beforeIndex);
		recalculateMeasurements();
		return vo;
	}

	@Override
	public VectorObject remove(VectorObject vo) {
		super.remove(vo);
		recalculateMeasurements();
		return vo;
	}

	/**
	 * Only ever grows the box, because values are merged with the current x, y, w and h, so
	 * removing a child never shrinks it. Width and height are measured from the updated x and y.
	 * E.g. an empty group plus a 20x5 Rectangle at (10,10) gives x=0, y=0, w=30, h=15.
	 */
	private void recalculateMeasurements() {
		for(int i=0; i<getVectorObjectCount(); i++) {
			VectorObject vo = getVectorObject(i);
			if(vo instanceof Rectangle) {
				Rectangle rvo = (Rectangle)vo;
				x = Math.min(x, rvo.getX());
				y = Math.min(y, rvo.getY());
				w = Math.max(w, (rvo.getX()+rvo.getWidth()-x));
				h = Math.max(h, (rvo.getY()+rvo.getHeight()-y));
			}
			else if(vo instanceof Circle) {
				Circle cvo = (Circle)vo;
				x = Math.min(x, cvo.getX()-cvo.getRadius());
				y = Math.min(y, cvo.getY()-cvo.getRadius());
				w = Math.max(w, (cvo.getX()+cvo.getRadius()-x));
				h = Math.max(h, (cvo.getY()+cvo.getRadius()-y));
			}
			else if(vo instanceof Ellipse) {
				Ellipse evo = (Ellipse)vo;
				x = Math.min(x, evo.getX()-evo.getRadiusX());
				y = Math.min(y, evo.getY()-evo.getRadiusY());
				w = Math.max(w, (evo.getX()+evo.getRadiusX()-x));
				h = Math.max(h, (evo.getY()+evo.getRadiusY()-y));
			}
			else if(vo instanceof MovableGroup) {
				MovableGroup rvo = (MovableGroup)vo;
				x = Math.min(x, rvo.getX());
				y = Math.min(y, rvo.getY());
				w = Math.max(w, (rvo.getX()+rvo.getWidth()-x));
				h = Math.max(h, (rvo.getY()+rvo.getHeight()-y));
			}
		}
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public void setX(int x) {
		// Children move by the difference, so nested MovableGroups shift their own children in
		// turn; e.g. moving x from 0 to 10 takes a child at 30 to 40.
		int dX = x-this.x;
		for(int i=0; i<getVectorObjectCount(); i++) {
			VectorObject vo = getVectorObject(i);
			if(vo instanceof Positionable) {
				((Positionable)vo).setX(((Positionable)vo).getX()+dX);
			}
		}
		this.x = x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setY(int y) {
		// Same delta scheme as setX, applied to the vertical axis.
		int dY = y-this.y;
		for(int i=0; i<getVectorObjectCount(); i++) {
			VectorObject vo = getVectorObject(i);
			if(vo instanceof Positionable) {
				((Positionable)vo).setY(((Positionable)vo).getY()+dY);
			}
		}
		this.y = y;
	}

	/**
	 * Returns the width as last grown by the add, insert or remove recalculation.
	 */
	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

}
