/*
 * A GWT event that XYChart fires when a plot group is clicked. Handlers register through
 * addChartPlotClickHandler and receive it through dispatch, which calls onClick.
 */
package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;

/**
 * A click inside a plot of an XY chart; it carries the plot's (first) dataset.
 */
public class ChartPlotClickEvent extends GwtEvent<ChartPlotClickEvent.Handler> {

	public interface Handler extends EventHandler {
		void onClick(ChartPlotClickEvent event);
	}

	/**
	 * A single shared type, so one handler receives the clicks of every plot in a chart.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	/**
	 * Null when the clicked plot had no datasets.
	 */
	private final XYDataset dataSet;

	public ChartPlotClickEvent(XYDataset dataSet) {
		this.dataSet = dataSet;
	}

	public XYDataset getDataSet() {
		return dataSet;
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
