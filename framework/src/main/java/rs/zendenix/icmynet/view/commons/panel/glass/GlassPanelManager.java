package rs.zendenix.icmynet.view.commons.panel.glass;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.Widget;

/**
 * Covers a widget with a half-transparent glass while it loads, so it takes no clicks; one
 * manager per widget.
 */
public class GlassPanelManager {

	/**
	 * Keyed by widget, so get always returns the same manager, and so the same glass, for one
	 * widget.
	 */
	private static final Map<Widget, GlassPanelManager> managers = new HashMap<Widget, GlassPanelManager>();

	private final Widget widget;

	private Element glass;

	private GlassPanelManager(Widget widget) {
		this.widget = widget;
	}

	public static GlassPanelManager get(Widget widget) {
		GlassPanelManager manager = managers.get(widget);
		if (manager == null) {
			manager = new GlassPanelManager(widget);
			managers.put(widget, manager);
		}
		return manager;
	}

	public void block() {
		if (glass == null) {
			// Made once and reused; a block after unblock appends this same div again.
			glass = Document.get().createDivElement();
			Style style = glass.getStyle();
			style.setPosition(Position.ABSOLUTE);
			style.setTop(0, Unit.PX);
			style.setLeft(0, Unit.PX);
			style.setWidth(100, Unit.PCT);
			style.setHeight(100, Unit.PCT);
			style.setBackgroundColor("rgba(255, 255, 255, 0.6)");
			// Lifts the glass above the widget's children that have a lower z-index.
			style.setZIndex(10);
		}
		// the glass is placed over the widget's box; a widget laid out by a layout panel is
		// positioned already
		if (widget.getElement().getStyle().getPosition().isEmpty()) {
			// An absolute child is placed against its nearest positioned ancestor; this makes that
			// ancestor the widget.
			widget.getElement().getStyle().setPosition(Position.RELATIVE);
		}
		// Appending an element already in place only moves it, so a second block adds no second
		// glass.
		widget.getElement().appendChild(glass);
	}

	public void unblock() {
		if (glass != null) {
			glass.removeFromParent();
		}
	}
}
