package rs.zendenix.icmynet.media.client.view.common.graphics;

import org.vaadin.gwtgraphics.client.shape.Text;

/**
 * A gwt-graphics Text in plain black whose anchor (where x lies: start, middle or end of the text)
 * can be set.
 */
public class WrappedText extends Text {

	public enum TextAnchor {
		START, MIDDLE, END
	}

	public WrappedText(int x, int y, String text) {
		super(x, y, text);
		setFillColor("black");
		// Glyphs are only filled, with no outline.
		setStrokeWidth(0);
	}

	public void setTextAnchor(TextAnchor anchor) {
		// The SVG values are start, middle and end, which are the lowercase enum names.
		getElement().setAttribute("text-anchor", anchor.name().toLowerCase());
	}
}
