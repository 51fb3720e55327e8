/*
 * Abstract expander with an arrow image and a count label bound from the UiBinder template;
 * clicking the arrow flips the expanded flag, swaps between down and up arrows and calls action().
 */
package rs.zendenix.icmynet.media.client.ui.expander;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.media.client.resources.PivotCss;

public abstract class TableExpander extends Composite {

	interface Binder extends UiBinder<Widget, TableExpander> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);

	@UiField Image img;
	@UiField Label cnt;

	private boolean stop;
	private boolean expanded = false;

	/**
	 * When stopPropagation is true, clicks on the arrow are kept from reaching enclosing widgets.
	 */
	public TableExpander(boolean stopPropagation) {
		stop = stopPropagation;
		initWidget(uiBinder.createAndBindUi(this));
		img.setTitle("Expand to show exporters");
		// Starts collapsed, so the down arrow shows first; the tooltip is set once and does not
		// follow the toggle, but the arrow does.
		img.setResource(expanded ? PivotCss.instance.upArrow():PivotCss.instance.downArrow());
		img.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(stop)
					event.stopPropagation();
				expanded = !expanded;
				img.setResource(expanded ? PivotCss.instance.upArrow():PivotCss.instance.downArrow());
				action();
			}
		});
	}
	
	/**
	 * A null count is shown as "(0)".
	 */
	public void setCount(Integer count) {
    	if (count == null)
    		count = 0;
		cnt.setText("(" + count + ")");
	}

	public abstract void action();
}
