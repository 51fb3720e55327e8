package rs.zendenix.icmynet.view.commons.panel;

import java.util.Iterator;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A panel that scrolls its widgets (added in a template or with add), with an optional footer of
 * fixed height below the scrolled part. It fills the height its parent gives it.
 */
public class CustomScrollPanel extends Composite implements HasWidgets, RequiresResize, ProvidesResize, RequiresActivate {

	private final FlowPanel content = new FlowPanel();

	private final ScrollPanel scroll = new ScrollPanel(content);

	private final SimplePanel footer = new SimplePanel();

	public CustomScrollPanel() {
		FlowPanel root = new FlowPanel();
		root.add(scroll);
		root.add(footer);
		initWidget(root);
		// The panel takes its parent's full height, so the scroll part's 100% is the panel's
		// height, not the content's.
		setHeight("100%");
		scroll.setHeight("100%");
		// Hidden until setFooterWidget, so without a footer the scroll part keeps the full height.
		footer.setVisible(false);
	}

	public void setFooterWidget(Widget widget, int height) {
		footer.setWidget(widget);
		footer.setHeight(height + "px");
		footer.setVisible(true);
		// The scroll part gives up exactly the footer's height so both fit in the panel: a footer
		// of 40 gives calc(100% - 40px).
		scroll.getElement().getStyle().setProperty("height", "calc(100% - " + height + "px)");
	}

	public void setFooterWidgetBackgoundColor(String color) {
		footer.getElement().getStyle().setBackgroundColor(color);
	}

	/** Lays the scrolled widgets out again after their size or the panel's changed. */
	public void refresh() {
		onResize();
	}

	@Override
	public void activate() {
		refresh();
	}

	@Override
	public void onResize() {
		// Only direct children of the scrolled part that require resize are told; the footer
		// widget is not.
		for (Widget child : content) {
			if (child instanceof RequiresResize) {
				((RequiresResize) child).onResize();
			}
		}
	}

	@Override
	public void add(Widget widget) {
		content.add(widget);
	}

	@Override
	public void clear() {
		content.clear();
	}

	@Override
	public Iterator<Widget> iterator() {
		return content.iterator();
	}

	@Override
	public boolean remove(Widget widget) {
		return content.remove(widget);
	}
}
