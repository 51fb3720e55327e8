package rs.zendenix.icmynet.view.commons.display.severity;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;

import java.util.List;

/**
 * The number of events of each level (index = level), one box in the level's colour per level
 * that has any.
 */
public class GroupSeverityDisplay extends Composite {

	public GroupSeverityDisplay(List<Integer> counts) {
		FlowPanel panel = new FlowPanel();
		initWidget(panel);
		setStyleName("group-severity-display");
		for (int level = 0; level < counts.size(); level++) {
			// Null and zero counts get no box. Example: [0, 2, null, 5] shows "2" titled ALERT and
			// "5" titled ERROR.
			if (counts.get(level) != null && counts.get(level) > 0) {
				InlineLabel box = new InlineLabel(counts.get(level).toString());
				box.setStyleName("severity-box");
				box.getElement().getStyle().setBackgroundColor(EventLevels.getColorFor(level));
				box.setTitle(EventLevels.getNameFor(level));
				panel.add(box);
			}
		}
	}
}
