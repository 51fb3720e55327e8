/*
 * Keeps a tab's contents and their buttons in two parallel lists, plus the index of the selected
 * one, and moves the active style between buttons.
 */
package rs.zendenix.icmynet.media.client.ui.selector;

import com.google.gwt.user.client.ui.PushButton;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.media.shared.Content;

public class SubContent {

	private Integer selected;
	private List<Content> data;
	private List<PushButton> buttons;
	private String activeStyle;

	public SubContent(String activeStyle) {
		this.activeStyle = activeStyle;
	}

	public void addContent(Content content, PushButton label) {
		// The first item added is highlighted and selected at once, so a filled group always has
		// an active entry.
		if(data == null || buttons == null) {
			data = new ArrayList<Content>();
			buttons = new ArrayList<PushButton>();
			data.add(content);
			buttons.add(label);
			label.addStyleName(activeStyle);
			selected = 0;
		} else {
			data.add(content);
			buttons.add(label);
		}
	}

	public Content select(int index) {
		if(selected != null && selected < buttons.size())
			buttons.get(selected).removeStyleName(activeStyle);
		// An index past the end returns null and leaves no button highlighted; calling select
		// before any addContent throws, as buttons is still null.
		if(index < buttons.size()) {
			buttons.get(index).addStyleName(activeStyle);
			selected = index;
			return data.get(index);
		}
		return null;
	}
	
	public Content getActive() {
		if(selected != null && selected < data.size())
			return data.get(selected);
		return null;
	}
}
