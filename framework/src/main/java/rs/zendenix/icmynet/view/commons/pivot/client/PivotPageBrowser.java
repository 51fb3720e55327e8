/*
 * Drives a PivotTable's paging. The buttons and the page list ask the table for a page index, and
 * each load-complete event from the table rebuilds the list, the selection, the button states and
 * the row count from the table's range. The list's selected index stands for the current page, so
 * previous and next step from it. setTable must be called before any click, because every handler
 * reads the table field.
 */
package rs.zendenix.icmynet.view.commons.pivot.client;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.ListBox;

import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteHandler;

/**
 * Pages through a pivot table: previous, the list of pages, next and the number of rows.
 */
public class PivotPageBrowser extends Composite {

	private final Button previous = new Button("<");
	private final ListBox pages = new ListBox();
	private final Button next = new Button(">");
	private final InlineLabel total = new InlineLabel();
	private PivotTable<?, ?> table;

	public PivotPageBrowser() {
		FlowPanel panel = new FlowPanel();
		panel.add(previous);
		panel.add(pages);
		panel.add(next);
		panel.add(total);
		initWidget(panel);
		setStyleName("pivot-page-browser");
		previous.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// update() disables this button on the first page, so after a load it cannot ask
				// for page -1.
				table.requestPage(pages.getSelectedIndex() - 1);
			}
		});
		next.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				table.requestPage(pages.getSelectedIndex() + 1);
			}
		});
		pages.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				table.requestPage(pages.getSelectedIndex());
			}
		});
	}

	public void setTable(PivotTable<?, ?> table) {
		this.table = table;
		// Each call registers another handler on the given table.
		table.addLoadCompleteHandler(new LoadCompleteHandler() {
			@Override
			public void onLoadComplete(LoadCompleteEvent event) {
				update();
			}
		});
	}

	public void setPageListWidth(int width) {
		pages.setWidth(width + "px");
	}

	private void update() {
		PagerRange range = table.getRange();
		int size = table.getPageSize();
		// Ceiling division: 45 rows at 20 per page gives (45 + 19) / 20 = 3 pages. 0 rows still
		// gives 1 page, and a page size of 0 (not paged) gives a single page.
		int count = size == 0 ? 1 : Math.max(1, (range.getTotal() + size - 1) / size);
		pages.clear();
		for (int i = 1; i <= count; i++)
			pages.addItem("Page " + i + " of " + count);
		// For example, start 40 at size 20 gives page 2. A start past the last page is clamped to
		// count - 1.
		int page = Math.min(size == 0 ? 0 : range.getStart() / size, count - 1);
		pages.setSelectedIndex(page);
		previous.setEnabled(page > 0);
		// On the last page, count - 1, next is disabled. With a single page, both buttons are
		// disabled.
		next.setEnabled(page < count - 1);
		total.setText(range.getTotal() + " rows");
	}
}
