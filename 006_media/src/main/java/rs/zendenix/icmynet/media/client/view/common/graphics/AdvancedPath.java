/*
 * Extends a gwtgraphics Path with two abilities: scaling through the element's transform
 * attribute, and moving the whole path by rewriting its absolute steps. setX, setY and translateTo
 * all reduce to translateRelativelyTo, which shifts each absolute Arc, CurveTo, LineTo and MoveTo
 * by one offset. getEndPoint replays the steps to find the pen position after a given step.
 */
package rs.zendenix.icmynet.media.client.view.common.graphics;

import com.google.gwt.regexp.shared.RegExp;

import org.vaadin.gwtgraphics.client.shape.Path;
import org.vaadin.gwtgraphics.client.shape.path.Arc;
import org.vaadin.gwtgraphics.client.shape.path.ClosePath;
import org.vaadin.gwtgraphics.client.shape.path.CurveTo;
import org.vaadin.gwtgraphics.client.shape.path.LineTo;
import org.vaadin.gwtgraphics.client.shape.path.MoveTo;
import org.vaadin.gwtgraphics.client.shape.path.PathStep;

import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;

public class AdvancedPath extends Path {
	/**
	 * Holds the last factor passed to setScaleFactor; it is never read back from the transform
	 * attribute.
	 */
	private double scaleFactor = 1.0;

	public AdvancedPath(int x, int y) {
		super(x, y);
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(double scaleFactor) {
		String scale = getElement().getAttribute("transform");
		// Matches only unsigned plain decimal scale values, e.g. "scale(1.5)" or
		// "scale(2,3)"; anything else is not matched, so a second scale gets appended.
		RegExp exp = RegExp.compile("scale\\([0-9]+(\\.[0-9]+)?(,[0-9]+(\\.[0-9]+)?)?\\)");
		StringBuilder sb = new StringBuilder();
		// The leading space separates the new scale from any transform already present; for 1.5
		// this builds " scale(1.5)".
		sb.append(" scale(").append(scaleFactor).append(")");
		if(!exp.test(scale)) {
			if(scale.isEmpty()) getElement().setAttribute("transform", sb.toString());
			else getElement().setAttribute("transform", scale+sb.toString());
		}
		else {
			// Only the first matching scale(...) is replaced, e.g. "translate(5,5) scale(2)" with
			// 1.5 becomes "translate(5,5)  scale(1.5)".
			getElement().setAttribute("transform", exp.replace(scale, sb.toString()));
		}
		this.scaleFactor = scaleFactor;
	}

	public void translateRelativelyTo(IntPoint point) {
		// Relative steps are offsets from the previous point, so shifting only the absolute ones
		// moves the whole path; ClosePath and any other step type are left as they are.
		for(int i=0; i<getStepCount(); i++) {
			PathStep ps = getStep(i);
			if(ps instanceof Arc) {
				Arc arc = (Arc)ps;
				if(!arc.isRelativeCoords()) {
					Arc arc2 = new Arc(false, arc.getRx(), arc.getRy(), arc.getxAxisRotation(), arc.isLargeArc(), arc.isSweep(), arc.getX()+point.getX(), arc.getY()+point.getY());
					setStep(i, arc2);
				}
			}
			else if(ps instanceof CurveTo) {
				CurveTo curve = (CurveTo)ps;
				if(!curve.isRelativeCoords()) {
					// Both control points and the end point get the same offset, so the curve
					// keeps its shape.
					CurveTo curve2 = new CurveTo(false, curve.getX1()+point.getX(), curve.getY1()+point.getY(), curve.getX2()+point.getX(), curve.getY2()+point.getY(), curve.getX()+point.getX(), curve.getY()+point.getY());
					setStep(i, curve2);
				}
			}
			else if(ps instanceof LineTo) {
				LineTo line = (LineTo)ps;
				if(!line.isRelativeCoords()) {
					LineTo line2 = new LineTo(false, line.getX()+point.getX(), line.getY()+point.getY());
					setStep(i, line2);
				}
			}
			else if(ps instanceof MoveTo) {
				MoveTo move = (MoveTo)ps;
				if(!move.isRelativeCoords()) {
					MoveTo move2 = new MoveTo(false, move.getX()+point.getX(), move.getY()+point.getY());
					setStep(i, move2);
				}
			}
		}
	}

	public void translateTo(IntPoint point) {
		// Only paths with more than one step are moved, and step 0 is taken to be a MoveTo; the
		// offset is the target minus that MoveTo's point, e.g. start (10,20) and target (15,20)
		// give (5,0).
		if(getStepCount()>1) {
			MoveTo move = (MoveTo)getStep(0);
			translateRelativelyTo(point.subtract(new IntPoint(move.getX(), move.getY())));
		}
	}

	@Override
	public void setX(int x) {
		// Moves the path so its first point lands on x while keeping the current getY.
		translateTo(new IntPoint(Integer.valueOf(x), Integer.valueOf(getY())));
	}

	@Override
	public void setY(int y) {
		translateTo(new IntPoint(Integer.valueOf(getX()), Integer.valueOf(y)));
	}

	public IntPoint getEndPoint() {
		// For an empty path this asks for step -1, so the loop does not run and null is returned.
		return getEndPoint(getStepCount()-1);
	}

	public IntPoint getEndPoint(int step) {
		// last is the pen position after each step; close is where the current subpath began,
		// which a ClosePath returns to.
		IntPoint last = null;
		IntPoint close = null;
		// An index past the end is cut to the step count, so a too-large index yields the end of
		// the whole path.
		for(int i=0; i<=step && i<getStepCount(); i++) {
			PathStep ps = getStep(i);
			if(ps instanceof Arc) {
				Arc arc = (Arc)ps;
				if(arc.isRelativeCoords()) last.add(arc.getX(), arc.getY());
				else last.set(arc.getX(), arc.getY());
			}
			else if(ps instanceof CurveTo) {
				CurveTo curve = (CurveTo)ps;
				if(curve.isRelativeCoords()) last.add(curve.getX(), curve.getY());
				else last.set(curve.getX(), curve.getY());
			}
			else if(ps instanceof LineTo) {
				LineTo line = (LineTo)ps;
				if(line.isRelativeCoords()) last.add(line.getX(), line.getY());
				else last.set(line.getX(), line.getY());
			}
			else if(ps instanceof MoveTo) {
				MoveTo move = (MoveTo)ps;
				// The tracked point is created only by a MoveTo at index 0, so the replay relies
				// on the path opening with one.
				if(i==0) last = new IntPoint(move.getX(), move.getY());
				if(move.isRelativeCoords()) last.add(move.getX(), move.getY());
				else last.set(move.getX(), move.getY());
				close = new IntPoint(last.getX(), last.getY());
			}
			else if(ps instanceof ClosePath) {
				last.set(close);
			}
		}
		return last;
	}
}
