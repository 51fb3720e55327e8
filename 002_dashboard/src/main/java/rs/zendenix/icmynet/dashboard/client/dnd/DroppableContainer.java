/*
 * Full-size white absolute-position panel that accepts HTML5 drop, drag-over and drag-leave
 * listeners and holds a dashboard coordinates value set from outside. Listeners attach straight to
 * its DOM element, and the coordinates are only stored and returned.
 */
package rs.zendenix.icmynet.dashboard.client.dnd;

import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.event.dom.client.HasDragLeaveHandlers;
import com.google.gwt.event.dom.client.HasDragOverHandlers;
import com.google.gwt.event.dom.client.HasDropHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.AbsolutePanel;

public class DroppableContainer extends AbsolutePanel implements HasDropHandlers,
HasDragOverHandlers, HasDragLeaveHandlers, HasDashboardCoordinates {
	
	/**
	 * Null until setCoordinates is called; the panel itself never changes it.
	 */
	private DashboardCoordinates coordinates;

public DroppableContainer() {
		// Renders the panel as a CSS table box, which the size set below stretches over its
		// parent.
		getElement().getStyle().setProperty("display", "table");
		getElement().getStyle().setProperty("backgroundColor", "#fff");
		setSize("100%", "100%");
	}

	@Override
	public HandlerRegistration addDropHandler(DropHandler handler) {
		// Bitless registration is needed because drag and drop events have no sink-event bit in
		// GWT's older event model; the two methods below work the same way.
		return addBitlessDomHandler(handler, DropEvent.getType());
	}

	@Override
	public HandlerRegistration addDragOverHandler(DragOverHandler handler) {
		return addBitlessDomHandler(handler, DragOverEvent.getType());
	}	

	@Override
	public HandlerRegistration addDragLeaveHandler(DragLeaveHandler handler) {
		return addBitlessDomHandler(handler, DragLeaveEvent.getType());
	}

	@Override
	public DashboardCoordinates getCoordinates() {
		return coordinates;
	}

	@Override
	public void setCoordinates(DashboardCoordinates coordinates) {
		this.coordinates = coordinates;
	}
}
