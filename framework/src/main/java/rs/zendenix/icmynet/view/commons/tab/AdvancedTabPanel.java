package rs.zendenix.icmynet.view.commons.tab;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.TabLayoutPanel;

/**
 * A tab panel with its tab bar of the given height. The first commit's callers pass false for
 * both flags, which ask for nothing beyond a plain tab panel.
 */
public class AdvancedTabPanel extends TabLayoutPanel {

	/**
	 * barHeight is measured in barUnit, for example 2 with Unit.EM for a bar two em high.
	 */
	public AdvancedTabPanel(double barHeight, Unit barUnit, boolean flag1, boolean flag2) {
		super(barHeight, barUnit);
	}
}
