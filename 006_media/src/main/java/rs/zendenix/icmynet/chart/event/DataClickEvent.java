/*
 * Carries the dataset and series indexes of a clicked line to handlers registered under TYPE.
 * dispatch calls onClick, and handlers read the indexes back through the getters.
 */
package rs.zendenix.icmynet.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/** A series of a dataset was clicked. */
public class DataClickEvent extends GwtEvent<DataClickEvent.Handler> {

	public interface Handler extends EventHandler {
		void onClick(DataClickEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	/**
	 * The indexes are kept as the creator passed them; nothing here checks them against a chart.
	 */
	private int datasetIndex;
	private int seriesIndex;

	public DataClickEvent(int datasetIndex, int seriesIndex) {
		this.datasetIndex = datasetIndex;
		this.seriesIndex = seriesIndex;
	}

	public int getDatasetIndex() {
		return datasetIndex;
	}

	public int getSeriesIndex() {
		return seriesIndex;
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
