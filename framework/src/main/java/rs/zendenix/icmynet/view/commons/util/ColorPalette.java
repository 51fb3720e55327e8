package rs.zendenix.icmynet.view.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of colours handed out in turn; after the last one it starts again from the first.
 */
public class ColorPalette {

	private final List<String> colors = new ArrayList<String>();

	private int index;

	public ColorPalette addColor(String color) {
		colors.add(color);
		return this;
	}

	public void resetIndex() {
		index = 0;
	}

	public String nextColor() {
		// With no colours this throws ArithmeticException (modulo by zero); with three, calls give
		// 0, 1, 2, 0, and so on.
		return colors.get(index++ % colors.size());
	}
}
