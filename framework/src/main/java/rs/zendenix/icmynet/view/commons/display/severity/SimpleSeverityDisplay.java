package rs.zendenix.icmynet.view.commons.display.severity;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A box in the colour of one event level; addLabel() adds its text (callers may show their own).
 */
public class SimpleSeverityDisplay extends Composite {

	private final FlowPanel panel = new FlowPanel();

	private final int level;

	public SimpleSeverityDisplay(int level) {
		this.level = level;
		initWidget(panel);
		setStyleName("simple-severity-display");
		// A non-breaking space gives the empty box a line's height, so its colour shows.
		InlineLabel box = new InlineLabel("\u00A0");
		box.setStyleName("severity-box");
		box.getElement().getStyle().setBackgroundColor(EventLevels.getColorFor(level));
		panel.add(box);
	}

	public void addLabel() {
		// A level outside 0 to 7 has no name, so the label shows "null".
		addChild(new InlineLabel(String.valueOf(EventLevels.getNameFor(level))));
	}

	public void addChild(Widget child) {
		panel.add(child);
	}
}
