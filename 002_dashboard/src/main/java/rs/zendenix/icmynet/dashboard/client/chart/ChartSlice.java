/*
 * Holds one donut chart slice: a value that sets its share of the ring, a fill color, tooltip
 * text, and an optional click handler.
 */
package rs.zendenix.icmynet.dashboard.client.chart;

import com.google.gwt.event.dom.client.ClickHandler;

public class ChartSlice {
	private double value;
	private String color;
	private String info;
	/**
	 * May stay null, in which case DonutChart does nothing when the slice is clicked.
	 */
	private ClickHandler handler;

	public ChartSlice(double value, String color, String info) {
		this.value = value;
		this.color = color;
		this.info = info;
	}

	public double getValue() {
		return value;
	}

	public String getColor() {
		return color;
	}

	public String getInfo() {
		return info;
	}

	@Override
	public String toString() {
		return "Slice [value=" + value + ", color=" + color + ", info=" + info
				+ "]";
	}

	public ClickHandler getHandler() {
		return handler;
	}

	public void setHandler(ClickHandler handler) {
		this.handler = handler;
	}

}
