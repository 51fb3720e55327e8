/*
 * A GWT event that XYChart fires when one series' group is clicked, carrying that series. Handlers
 * added through addDataSeriesClickHandler receive it in onClick.
 */
package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

/**
 * A click on the line or area of one series of an XY chart.
 */
public class DataSeriesClickEvent extends GwtEvent<DataSeriesClickEvent.Handler> {

	public interface Handler extends EventHandler {
		void onClick(DataSeriesClickEvent event);
	}

	/**
	 * A single shared type for every series click.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	/**
	 * The dataset's series at the same index as the clicked group.
	 */
	private final XYSeries series;

	public DataSeriesClickEvent(XYSeries series) {
		this.series = series;
	}

	public XYSeries getSeries() {
		return series;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onClick(this);
	}
}
