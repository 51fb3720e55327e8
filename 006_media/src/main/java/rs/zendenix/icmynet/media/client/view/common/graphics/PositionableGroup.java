package rs.zendenix.icmynet.media.client.view.common.graphics;

import com.google.gwt.core.client.Scheduler;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.Positionable;
import org.vaadin.gwtgraphics.client.VectorObject;

import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;

/**
 * Positionable group that extends gwtgraphics group by performing
 * bulk relative translation of all positionable member elements
 * While it operates analogous to vectorobject, it can be nested
 * performing proper relative internal translation while outer
 * objects changes it's x,y coordinates.
 */
public class PositionableGroup extends Group implements Positionable {

    private IntPoint minXY = new IntPoint();
    private IntPoint maxXY = new IntPoint();

    // Boundary box updates are deferred and coalesced into a single
    // update that runs once the current event loop finishes
    private boolean updatePending;
    /**
     * Runs after the current event loop; clearing the flag first lets a change made while it runs
     * schedule another update.
     */
    private Scheduler.ScheduledCommand updateComamand = new Scheduler.ScheduledCommand() {
        @Override
        public void execute() {
            updatePending = false;
            __updateBoundaryBox();
        }
    };

    @Override
    public int getX() {
        if(updatePending) __updateBoundaryBox();
        return minXY.getX();
    }

    @Override
    public void setX(int x) {
        // getX brings any pending bounds up to date, so the delta is worked out
        // from the current bounds.
        int dx = x-getX();
        int child_count = getVectorObjectCount();
        for(int i=0; i<child_count; i++) {
            VectorObject vo = getVectorObject(i);
            if(vo instanceof Positionable) {
                int oldx = ((Positionable) vo).getX();
                ((Positionable) vo).setX(oldx+dx);
            }
        }
        updateBoundaryBox();
    }

    @Override
    public int getY() {
        if(updatePending) __updateBoundaryBox();
        return minXY.getY();
    }

    @Override
    public void setY(int y) {
        int dy = y-getY();
        int child_count = getVectorObjectCount();
        for(int i=0; i<child_count; i++) {
            VectorObject vo = getVectorObject(i);
            if(vo instanceof Positionable) {
                int oldy = ((Positionable) vo).getY();
                ((Positionable) vo).setY(oldy+dy);
            }
        }
        updateBoundaryBox();
    }

    public int getWidth() {
        // Bounds span only the children's x and y positions, not their sizes, e.g. children at
        // (2,3) and (10,1) give width 8 and height 2.
        return Math.abs(maxXY.getX()-minXY.getX());
    }

    public int getHeight() {
        return Math.abs(maxXY.getY()-minXY.getY());
    }

	@Override
	public VectorObject add(VectorObject vo) {
		VectorObject n = super.add(vo);
        updateBoundaryBox();
		return n;
	}

	@Override
	public VectorObject insert(VectorObject vo, int beforeIndex) {
		VectorObject n = super.insert(vo, beforeIndex);
        updateBoundaryBox();
		return n;
	}

	@Override
	public VectorObject remove(VectorObject vo) {
		VectorObject n = super.remove(vo);
        updateBoundaryBox();
		return n;
	}

    @Override
    public void clear() {
        super.clear();
        updateBoundaryBox();
    }

    /**
     * Many changes in one event loop lead to a single recompute.
     */
    private void updateBoundaryBox() {
        if(!updatePending) {
            updatePending = true;
            Scheduler.get().scheduleFinally(updateComamand);
        }
    }

    private void __updateBoundaryBox() {
        boolean has_ref_pos = false;
        int child_count = getVectorObjectCount();
        for(int i=0; i<child_count; i++) {
            VectorObject vo = getVectorObject(i);
            if(vo instanceof Positionable) {
                Positionable pVo = (Positionable) vo;
                if(!has_ref_pos) {
                    has_ref_pos = true;
                    minXY.set(pVo.getX(), pVo.getY());
                    maxXY.set(pVo.getX(), pVo.getY());
                }
                else {
                    minXY.set(Math.min(pVo.getX(), minXY.getX()), Math.min(pVo.getY(), minXY.getY()));
                    maxXY.set(Math.max(pVo.getX(), maxXY.getX()), Math.max(pVo.getY(), maxXY.getY()));
                }
            }
        }

        // By default group is at origin (x=0, y=0)
        if(!has_ref_pos) {
            minXY.set(0, 0);
            maxXY.set(0, 0);
        }
    }
}
