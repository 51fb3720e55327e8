/*
 * Static factory for chart drawing properties: hidden axes with small Verdana labels, a faint zero
 * guide line and 2-wide series strokes. Each call builds a new object, so callers can change it
 * without affecting other charts.
 */
package rs.zendenix.icmynet.dashboard.client.widgets;

import rs.zendenix.icmynet.view.chart.render.RenderProperties;

public class DashletPropertiesFactory {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private DashletPropertiesFactory() {
	}

	public static RenderProperties createAxisProperties() {
		RenderProperties axisProperties = new RenderProperties();
		axisProperties.setOpacity(0); // axis not visible
		axisProperties.setStrokeWidth(1);
		axisProperties.setFontFamily("Verdana, Tahoma");
		axisProperties.setFontSize(9);
		return axisProperties;
	}
	
	public static RenderProperties createNonAxisProperties(){
		RenderProperties axisProperties = new RenderProperties();
		axisProperties.setOpacity(0); // axis not visible
		return axisProperties;
	}
	
	public static RenderProperties createZeroGuideProperties(){
		RenderProperties axisProperties = new RenderProperties();
		axisProperties.setOpacity(0.3);
		return axisProperties;
	}

	public static RenderProperties createDataSeriesProperties(String color,
			boolean fillSeries) {
		RenderProperties properties = new RenderProperties();
		properties.setStrokeColor(color);
		properties.setStrokeWidth(2);
		// The fill takes the stroke colour only when fillSeries is true; otherwise it is null.
		properties.setFillColor(fillSeries ? color : null);
		return properties;
	}

}
