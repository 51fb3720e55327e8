package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;

public class Text extends FabricObject {

	private Integer maxLineLenght = null;

	public Text(String text) {
		this(0, 0, text);
	}

	public Text(int x, int y, String text) {
		super(createNativeObject(x, y, text));
		// Top-left origin so x and y place the text's corner.
		setOriginX(OriginX.LEFT);
		setOriginY(OriginY.TOP);
	}

	private static native JavaScriptObject createNativeObject(int x, int y,
			String text)/*-{
		return new $wnd.fabric.Text(text, {
			left : x,
			top : y,

		});
	}-*/;

	/**
	 * 
	 * @return a string for the font family
	 */
	public String getFontFamily() {
		return getStringAttribute("fontFamily");
	}

	/**
	 * Sets the font family of a text object
	 * 
	 * @param fontFamily
	 * @return this
	 */
	public Text setFontFamily(String fontFamily) {
		return (Text) setAttribute("fontFamily", fontFamily);
	}

	/**
	 * 
	 * @return the font weight
	 */
	public int getFontWeight() {
		return getIntAttribute("fontWeight");
	}

	/**
	 * Sets the font weight of a text object between 100 and 900
	 * 
	 * @param fontWeight
	 * @return this
	 */
	public Text setFontWeight(int fontWeight) {
		return (Text) setAttribute("fontWeight", fontWeight);
	}

	/**
	 * 
	 * @return the font size
	 */
	public int getFontSize() {
		return getIntAttribute("fontSize");
	}

	/**
	 * Sets the font size of a text object
	 * 
	 * @param fontSize
	 * @return this
	 */
	public Text setFontSize(int fontSize) {
		return (Text) setAttribute("fontSize", fontSize);
	}

	/**
	 * 
	 * @return the text decoration object
	 */
	public Style.TextDecoration getTextDecoration() {
		String textDecoration = getStringAttribute("textDecoration");
		for (Style.TextDecoration value : Style.TextDecoration.values()) {
			if (value.getCssName().equals(textDecoration)) {
				return value;
			}
		}
		return Style.TextDecoration.NONE;
	}

	/**
	 * Sets text decoration for a text object
	 * 
	 * @param textDecoration
	 * @return this
	 */
	public Text setTextDecoration(Style.TextDecoration textDecoration) {
		return (Text) setAttribute("textDecoration", textDecoration.getCssName());
	}

	/**
	 * Sets the text shadow for a text object
	 * 
	 * @param red
	 * @param green
	 * @param blue
	 * @param alpha
	 * @param distance
	 * @return this
	 */
	public Text setTextShadow(int red, int green, int blue,
			double alpha, String distance) {
		return (Text) setAttribute("textShadow", "rgba(" + red + "," + green
				+ "," + blue + "," + alpha + ")" + " "
				+ distance);
	}

	/**
	 * 
	 * @return the text shadow of a text object
	 */
	public String getTextShadow() {
		return getStringAttribute("textShadow");
	}

	/**
	 * Sets the font style for a text object
	 * 
	 * @param fontStyle
	 * @return this
	 */
	public Text setFontStyle(Style.FontStyle fontStyle) {
		return (Text) setAttribute("fontStyle", fontStyle.toString());
	}

	/**
	 * 
	 * @return the text alignment
	 */
	public TextAlign getTextAlign() {
		return TextAlign.valueOf(getStringAttribute("textAlign").toUpperCase());
	}

	/**
	 * Sets the text alignment
	 * 
	 * @param textAlign
	 *            LEFT CENTER RIGHT
	 * @return this
	 */
	public Text setTextAlign(TextAlign textAlign) {
		return (Text) setAttribute("textAlign", textAlign.toString().toLowerCase());
	}

	/**
	 * 
	 * @return the line height
	 */
	public int getLineHeight() {
		return getIntAttribute("lineHeight");
	}

	/**
	 * Sets the text lineheight
	 * 
	 * @param lineHeight
	 * @return this
	 */
	public Text setLineHeight(int lineHeight) {
		return (Text) setAttribute("lineHeight", lineHeight);
	}

	/**
	 * 
	 * @return the textbackground color
	 */
	public String getTextBackgroundColor() {
		return getStringAttribute("textBackgroundColor");
	}

	/**
	 * Sets the text background color
	 * 
	 * @param textBackgroundColor
	 * @return this
	 */
	public Text setTextBackgroundColor(String textBackgroundColor) {
		return (Text) setAttribute("textBackgroundColor", textBackgroundColor);
	}

	public Integer getMaxLineLenght() {
		return maxLineLenght;
	}

	public void setMaxLineLenght(Integer maxLineLenght) {
		this.maxLineLenght = maxLineLenght;
		// Re-applies wrapping to the current text. Line breaks already inserted stay in it, since
		// they are not spaces to split on.
		setText(getText());
	}

	/**
	 * 
	 * @return text content
	 */
	public String getText() {
		return getStringAttribute("text");
	}

	/**
	 * Changes content of the text
	 * 
	 * @param text
	 * @return this
	 */
	public Text setText(String text) {
		return (Text) setAttribute("text", wrapTextByLineLength(text));
	}

	private String wrapTextByLineLength(String text) {
		// With no limit set, the text is stored unchanged.
		if (maxLineLenght == null) {
			return text;
		}
		String[] chunks = text.split(" ");
		// Breaks only in the first half of the text, so at most the early lines wrap. Example: a
		// 40-character text gets a break only while the built string is under 20 characters.
		int tagetLength = text.length() / 2;
		StringBuilder sb = new StringBuilder();
		for (String chunk : chunks) {
			int currentLen = sb.length();
			int lineLen = currentLen - (sb.lastIndexOf("\n") + 1);
			sb.append(chunk).append(" ");
			if (currentLen < tagetLength
					&& lineLen + chunk.length() >= maxLineLenght) {
				String lineBreaked = sb.toString().trim();
				sb.setLength(0);
				sb.append(lineBreaked).append("\r\n");
			}
		}
		// The result keeps a trailing space after the last word.
		return sb.toString();
	}

	public enum TextAlign {
		LEFT, CENTER, RIGHT
	}
}
