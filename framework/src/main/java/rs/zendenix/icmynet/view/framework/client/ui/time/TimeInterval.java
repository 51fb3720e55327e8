/*
 * Widget that pairs a text of the current timeframe with a list of time windows. A change in the
 * list fires two events, the window's ordinal as item "TIMEWINDOW" and a timeframe ending now, and
 * then redraws from the framework state. It also redraws on every TimeSelectionEvent fired
 * elsewhere. setTimeframe formats dates with the pattern held as active item "DATE_FORMAT" when
 * there is one, and otherwise with the medium date-time format.
 */
package rs.zendenix.icmynet.view.framework.client.ui.time;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.DateTimeFormat.PredefinedFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.state.ItemSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.state.Timewindow;

/**
 * Shows the selected timeframe and lets the user pick a time window that ends now; the pick is
 * fired as a time selection (and the window as the TIMEWINDOW item).
 */
public class TimeInterval extends Composite {

	interface Binder extends UiBinder<Widget, TimeInterval> {
	}

	private static final Binder binder = GWT.create(Binder.class);

	@UiField
	Label range;

	@UiField
	ListBox window;

	public TimeInterval() {
		initWidget(binder.createAndBindUi(this));
		// Items are added in Timewindow.values() order, so a list index equals the constant's
		// ordinal; both onChange and setTimeframe rely on that.
		for (Timewindow timewindow : Timewindow.values()) {
			window.addItem(timewindow.getLabel());
		}
		window.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// Example: picking the second entry gives index 1, which is LAST_DAY, and a
				// timeframe from now minus 86400000 ms up to now.
				Timewindow timewindow = Timewindow.values()[window.getSelectedIndex()];
				Framework.fireEvent(new ItemSelectionEvent("TIMEWINDOW", timewindow.ordinal()));
				Framework.fireEvent(new TimeSelectionEvent(new Timeframe(timewindow)));
				setTimeframe(Framework.getState().getTimeframe());
			}
		});
		Framework.addEventHandler(TimeSelectionEvent.TYPE, new TimeSelectionEvent.Handler() {
			@Override
			public void onTimeSelection(TimeSelectionEvent event) {
				setTimeframe(event.getTimeframe());
			}
		});
	}

	public void setTimeframe(Timeframe timeframe) {
		Object format = Framework.getState().getActiveItem("DATE_FORMAT");
		DateTimeFormat dates = format != null ? DateTimeFormat.getFormat((String) format) : DateTimeFormat.getFormat(PredefinedFormat.DATE_TIME_MEDIUM);
		range.setText(dates.format(timeframe.getStart()) + " - " + dates.format(timeframe.getEnd()));
		Object timewindow = Framework.getState().getActiveItem("TIMEWINDOW");
		if (timewindow != null) {
			// The stored item is the ordinal, boxed as an Integer by the ItemSelectionEvent fired
			// in onChange, so this cast matches it.
			window.setSelectedIndex((Integer) timewindow);
		}
	}
}
