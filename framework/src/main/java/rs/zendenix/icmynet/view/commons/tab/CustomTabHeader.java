package rs.zendenix.icmynet.view.commons.tab;

import com.google.gwt.user.client.ui.Label;

/**
 * The header text of a tab.
 */
public class CustomTabHeader extends Label {

	/**
	 * The text is shown as plain text, not as HTML.
	 */
	public CustomTabHeader(String text) {
		super(text);
	}
}
