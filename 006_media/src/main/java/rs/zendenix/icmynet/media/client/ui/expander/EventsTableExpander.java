/*
 * Abstract expander that shows a plus/minus image and a "(n)" sub-event count; each click on the
 * image flips the expanded flag, swaps the icon and tooltip, then calls the subclass's action().
 */
package rs.zendenix.icmynet.media.client.ui.expander;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.media.client.resources.PivotCss;

public abstract class EventsTableExpander extends Composite {

	interface Binder extends UiBinder<Widget, EventsTableExpander> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);
	@UiField FlowPanel widgetHolder;
	
	private boolean stop;
	private boolean expanded = false;

	/**
	 * numOfSubEvents must not be null, since its toString() is called below. When stopPropagation
	 * is true, image clicks do not bubble up to enclosing widgets.
	 */
	public EventsTableExpander(boolean stopPropagation, Integer numOfSubEvents) {
		stop = stopPropagation;
		initWidget(uiBinder.createAndBindUi(this));
		
		widgetHolder.setStylePrimaryName("events-table-expander");

        final Image image = new Image();
        // expanded is still false here, so the plus icon always shows first.
        image.setResource(expanded ? PivotCss.instance.minus() : PivotCss.instance.plus());
        image.setStylePrimaryName("events-table-expander-image");
        image.setTitle("Expand events");
        image.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    if (stop)
                    	event.stopPropagation();
                    expanded = !expanded;
                    // State and icon change before action() runs; expanded is private, so
                    // subclasses must track the state themselves.
                    image.setResource(expanded ? PivotCss.instance.minus():PivotCss.instance.plus());
                    image.setTitle(expanded ? "Colapse events" : "Expand events");
                    action();
                }
        });
		Label numOfEvents = new Label("(" + numOfSubEvents.toString() + ")");
		numOfEvents.setStylePrimaryName("events-table-expander-label");
		// With 0 or 1 sub-events the image is left out, so only the count shows and action() can
		// never be triggered.
		if (numOfSubEvents > 1)
			widgetHolder.add(image);
		widgetHolder.add(numOfEvents);
	}

    public abstract void action();
}
