/*
 * Stores the stroke settings for one series and copies them onto a gwt-graphics shape in applyTo.
 * applyTo always clears the shape's fill, so whatever shape it is given is drawn as a line only.
 */
package rs.zendenix.icmynet.chart.renderer;

import org.vaadin.gwtgraphics.client.Shape;

/** How one series is drawn. */
public class GraphicalData {

	private String strokeColor = "black";
	private double strokeOpacity = 1;
	private int strokeWidth = 1;
	private DatapointShapeType dataPointShape = DatapointShapeType.NONE;

	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setStrokeOpacity(double strokeOpacity) {
		this.strokeOpacity = strokeOpacity;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setDataPointShape(DatapointShapeType dataPointShape) {
		this.dataPointShape = dataPointShape;
	}

	public void applyTo(Shape shape) {
		// Clearing the fill keeps an open path from being painted as a filled area.
		shape.setFillColor(null);
		shape.setStrokeColor(strokeColor);
		shape.setStrokeOpacity(strokeOpacity);
		shape.setStrokeWidth(strokeWidth);
	}
}
