/*
 * Shows legend entries side by side in one FlowPanel; each Item is a label whose element begins
 * with a square colour swatch. Click handlers are attached to the items themselves, not to the
 * panel.
 */
package rs.zendenix.icmynet.dashboard.client.widgets;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

/**
 * A row of legend items, each a colour swatch and a text; items can be clicked.
 */
public class LegendWidget extends Composite {

	/**
	 * One legend entry.
	 */
	public static class Item extends Label {

		/**
		 * The 10 px swatch is inserted as the element's first child so it sits left of the text,
		 * and color goes to its CSS background unchanged. Inline-block display with a 12 px right
		 * margin lines the items up in a row with gaps.
		 */
		public Item(String text, String color) {
			super(text);
			SpanElement swatch = Document.get().createSpanElement();
			Style style = swatch.getStyle();
			style.setDisplay(Style.Display.INLINE_BLOCK);
			style.setWidth(10, Unit.PX);
			style.setHeight(10, Unit.PX);
			style.setMarginRight(4, Unit.PX);
			style.setBackgroundColor(color);
			getElement().insertFirst(swatch);
			getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
			getElement().getStyle().setMarginRight(12, Unit.PX);
			getElement().getStyle().setCursor(Style.Cursor.POINTER);
		}
	}

	private final FlowPanel items = new FlowPanel();

	public LegendWidget() {
		initWidget(items);
		items.getElement().getStyle().setFontSize(11, Unit.PX);
	}

	public void addLegendItem(Item item) {
		items.add(item);
	}

	public void addLegendItemClickHandler(Item item, ClickHandler handler) {
		item.addClickHandler(handler);
	}

	public void clearLegend() {
		items.clear();
	}
}
