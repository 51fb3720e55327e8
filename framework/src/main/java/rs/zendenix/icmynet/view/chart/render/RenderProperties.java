package rs.zendenix.icmynet.view.chart.render;

/**
 * How a chart element is drawn. Unset colours (null) leave an area unfilled and lines in the
 * chart's default colour; an unset font keeps the page's font.
 */
public class RenderProperties {

	/**
	 * CSS opacity from 0 to 1. The renderer sets it on a series' whole group, so the line and the
	 * area fade together.
	 */
	private double opacity = 1;

	private int strokeWidth = 1;

	private String fontFamily;

	/**
	 * Stays 0 until set.
	 */
	private int fontSize;

	/**
	 * Any CSS colour string; the renderer draws the line in #333 while this is null.
	 */
	private String strokeColor;

	private String fillColor;

	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}
}
