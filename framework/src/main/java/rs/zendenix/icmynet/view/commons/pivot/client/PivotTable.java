/*
 * Draws a paged FlexTable of main rows, each able to show its sub-rows beneath it, and turns label
 * clicks, Enter in filter boxes and cell clicks into requests and events. requestPage sends the
 * page, the sort column and the non-blank filter text to the data proxy, with the table itself as
 * event target. The proxy answers by firing DataLoadedEvent on the table, and onData either
 * rebuilds everything through render or caches one parent's sub-rows and inserts them.
 * shownSubRows runs parallel to mainRowsList; together with headerRows it lets tableRow and
 * position convert between main/sub indices and table rows. The main row formatter and the proxy
 * must be set before the first requestPage.
 */
package rs.zendenix.icmynet.view.commons.pivot.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.TableCellElement;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.view.commons.panel.events.LayoutUpdateEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.cells.PivotCell;
import rs.zendenix.icmynet.view.commons.pivot.client.cells.TextCell;
import rs.zendenix.icmynet.view.commons.pivot.client.cells.WidgetCell;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataRequest;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.data.MainDataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.data.SubrowDataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.events.DataLoadedEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.FilterEnterEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteHandler;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowClickEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowClickHandler;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowDoubleClickEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.SortEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.SortHandler;
import rs.zendenix.icmynet.view.commons.pivot.client.proxy.PivotDataProxy;

/**
 * A table of main rows (T), each of which can show sub-rows (S) under it. It asks its data proxy
 * for a page (with the sort column and the filter boxes' text) and draws the rows the proxy then
 * fires as a DataLoadedEvent on the table. Above the rows: a row of header groups (when a cell has
 * one), the labels (a click on a sortable one sorts by it, again reverses) and the filter boxes.
 */
public class PivotTable<T, S> extends FlexTable {

	/** The main rows drawn, in order. */
	public List<T> mainRowsList = new ArrayList<T>();

	// RowFormatter is named in full here: FlexTable's own RowFormatter shadows it
	private rs.zendenix.icmynet.view.commons.pivot.client.RowFormatter<T> mainRowFormatter;
	/**
	 * Draws sub-rows and supplies the cell whose onDoubleClick runs for a sub-row; it must be set
	 * before any parent is expanded.
	 */
	private rs.zendenix.icmynet.view.commons.pivot.client.RowFormatter<S> subRowFormatter;
	private PivotDataProxy<T, S> dataProxy;
	private int pageSize;
	/**
	 * Starts empty and is replaced by each main response; requestPage sends its total back with
	 * the next page.
	 */
	private PagerRange range = new PagerRange(0, 0, 0);
	/**
	 * Null until the first click on a sortable label, so no label shows an arrow and requests
	 * carry no sort column; sortDir stays 0 until then.
	 */
	private String sortBy;
	private int sortDir;
	/**
	 * One box per column cell, made on the first render and reused by later ones, so typed text
	 * survives a redraw.
	 */
	private final Map<PivotCell<T>, TextBox> filterBoxes = new HashMap<PivotCell<T>, TextBox>();
	/**
	 * Keyed by object identity: a main row reloaded as a new but equal object misses here, and its
	 * sub-rows are asked for again.
	 */
	private final Map<T, List<S>> subRowsCache = new IdentityHashMap<T, List<S>>();
	/** Per main row: the number of its sub-rows drawn, null when collapsed. */
	private final List<Integer> shownSubRows = new ArrayList<Integer>();
	/**
	 * Table row of the column labels: 1 when a group row sits above it, else 0.
	 */
	private int labelRow;
	/**
	 * Count of header rows drawn (group, labels, filters); main row 0 starts at this table row.
	 */
	private int headerRows;
	private boolean defaultSort;
	private boolean defaultFilter;
	private boolean cellClickClass;
	private boolean cellDoubleClickClass;
	private Element clickedCell;
	private Element doubleClickedCell;

	public PivotTable() {
		setCellSpacing(0);
		// The proxy gets this table as its event target, so every page and sub-row response
		// arrives through this handler.
		addHandler(new DataLoadedEvent.Handler() {
			@Override
			public void onDataLoaded(DataLoadedEvent event) {
				onData(event.getResponse());
			}
		}, DataLoadedEvent.TYPE);
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				Element td = cellOf(event);
				if (td == null)
					return;
				// The row index counts header rows too, so it is compared with labelRow and
				// converted by position.
				int row = TableRowElement.as(td.getParentElement()).getRowIndex();
				int col = TableCellElement.as(td).getCellIndex();
				// Before the first render both fields are 0, so the row < headerRows test keeps a
				// click from sorting an empty table.
				if (row == labelRow && row < headerRows) {
					sort(col);
					return;
				}
				int[] pos = position(row);
				if (pos == null)
					return;
				if (cellClickClass)
					clickedCell = mark(clickedCell, td, "pivot-cell-clicked");
				// The flag is true for a sub-row, whose index is then its parent's.
				fireEvent(new RowClickEvent(pos[0], objectAt(pos), pos[1] >= 0));
			}
		});
		addDoubleClickHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				Element td = cellOf(event);
				// Double clicks on any header row, labels included, give no position and do
				// nothing.
				int[] pos = td == null ? null : position(TableRowElement.as(td.getParentElement()).getRowIndex());
				if (pos == null)
					return;
				int col = TableCellElement.as(td).getCellIndex();
				if (cellDoubleClickClass)
					doubleClickedCell = mark(doubleClickedCell, td, "pivot-cell-dblclicked");
				Object object = objectAt(pos);
				// Only a main row fires RowDoubleClickEvent; a sub-row only runs its column's
				// hook.
				if (pos[1] < 0) {
					mainRowFormatter.getCell(col).onDoubleClick(object, col);
					fireEvent(new RowDoubleClickEvent(pos[0], object));
				} else {
					subRowFormatter.getCell(col).onDoubleClick(object, col);
				}
			}
		});
	}

	/** Rows per page; 0 shows every row. */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** The range of the rows drawn last. */
	public PagerRange getRange() {
		return range;
	}

	public void setMainRowFormatter(rs.zendenix.icmynet.view.commons.pivot.client.RowFormatter<T> formatter) {
		mainRowFormatter = formatter;
	}

	public rs.zendenix.icmynet.view.commons.pivot.client.RowFormatter<T> getMainRowFormatter() {
		return mainRowFormatter;
	}

	public void setSubRowFormatter(rs.zendenix.icmynet.view.commons.pivot.client.RowFormatter<S> formatter) {
		subRowFormatter = formatter;
	}

	public void setDataProxy(PivotDataProxy<T, S> proxy) {
		dataProxy = proxy;
	}

	/** Asks the data proxy for the page (from 0) with the current sort column and filters. */
	public void requestPage(int page) {
		// Only filterable columns with a box holding non-blank text are sent, and the text goes
		// out untrimmed: " abc " is sent as is.
		List<RequestFilter> filters = new ArrayList<RequestFilter>();
		for (PivotCell<T> cell : mainRowFormatter.getCells()) {
			TextBox box = filterBoxes.get(cell);
			if (cell.isFilterable() && box != null && box.getText().trim().length() > 0)
				filters.add(new RequestFilter(cell.getFilterType(), cell.getKey(), box.getText()));
		}
		// With pageSize 25 and page 3, the range is built from 75, 25 and the last known total;
		// the answer comes back as a DataLoadedEvent.
		dataProxy.get(new DataRequest(new PagerRange(page * pageSize, pageSize, range.getTotal()), sortBy, sortDir,
				filters), this);
	}

	/** Draws the rows again (formatters may now show them otherwise), with the sub-rows that were shown. */
	public void refreshData() {
		// Copied because render clears shownSubRows; the cached sub-row lists stay and are drawn
		// again.
		List<Integer> shown = new ArrayList<Integer>(shownSubRows);
		render();
		for (int row = shown.size() - 1; row >= 0; row--)
			if (shown.get(row) != null)
				drawSubRows(row);
	}

	public List<T> getMainRowsData() {
		return mainRowsList;
	}

	/** Shows the sub-rows of parent, or hides them when shown; they are asked of the proxy once. */
	public void showSubRows(T parent) {
		// Found by equals; the parent must be on the current page or the lookup below fails.
		int row = mainRowsList.indexOf(parent);
		if (shownSubRows.get(row) != null) {
			// Sub-rows follow their parent directly, so a parent at table row 7 with 3 sub-rows
			// loses row 8 three times.
			int first = tableRow(row) + 1;
			for (int i = 0; i < shownSubRows.get(row); i++)
				removeRow(first);
			shownSubRows.set(row, null);
			fireEvent(new LayoutUpdateEvent());
		} else if (subRowsCache.containsKey(parent)) {
			drawSubRows(row);
		} else {
			// The answer returns as a SubrowDataResponse for this row index, which onData caches
			// and draws.
			dataProxy.getSubData(parent, row, this);
		}
	}

	public void clearSubRowsCache() {
		// Entries of expanded rows are kept because objectAt and refreshData read them; the rest
		// are fetched again when next expanded.
		Map<T, List<S>> shown = new IdentityHashMap<T, List<S>>();
		for (int row = 0; row < shownSubRows.size(); row++)
			if (shownSubRows.get(row) != null)
				shown.put(mainRowsList.get(row), subRowsCache.get(mainRowsList.get(row)));
		subRowsCache.clear();
		subRowsCache.putAll(shown);
	}

	/** @return the main row under which the sub-row object was loaded */
	public T getObjectParent(Object subRow) {
		// Searches only the cached sub-rows of the current page's main rows, matching with equals;
		// null when none holds it.
		for (T parent : mainRowsList) {
			List<S> subs = subRowsCache.get(parent);
			if (subs != null && subs.contains(subRow))
				return parent;
		}
		return null;
	}

	public boolean hasFilters() {
		for (TextBox box : filterBoxes.values())
			if (box.getText().length() > 0)
				return true;
		return false;
	}

	public void clearFilters() {
		for (TextBox box : filterBoxes.values())
			box.setText("");
	}

	/** Adds a class to a main row (exclusive: takes it off every other main row) with a tooltip. */
	public void setRowClassName(int row, String className, boolean exclusive, String tooltip) {
		// row is a main-row index; tableRow skips header rows and shown sub-rows, and the
		// exclusive pass leaves sub-rows alone.
		if (exclusive)
			for (int i = 0; i < mainRowsList.size(); i++)
				getRowFormatter().removeStyleName(tableRow(i), className);
		getRowFormatter().addStyleName(tableRow(row), className);
		getRowFormatter().getElement(tableRow(row)).setTitle(tooltip);
	}

	/** Takes a class off a main row, and its tooltip when clearTooltip. */
	public void removeRowClassName(int row, String className, boolean clearTooltip) {
		getRowFormatter().removeStyleName(tableRow(row), className);
		if (clearTooltip)
			getRowFormatter().getElement(tableRow(row)).setTitle("");
	}

	/** A clicked cell gets the class pivot-cell-clicked (one cell at a time). */
	public void enableCellClickClassHandler(boolean enable) {
		cellClickClass = enable;
	}

	/** A double-clicked cell gets the class pivot-cell-dblclicked (one cell at a time). */
	public void enableCellDoubleClickClassHandler(boolean enable) {
		cellDoubleClickClass = enable;
	}

	/** A sort click and Enter in a filter box reload from the first page. */
	public void enableDefaultHandlers(boolean enable) {
		defaultSort = enable;
		defaultFilter = enable;
	}

	/** A sort click reloads from the first page. */
	public void enableDefaultSortHandler(boolean enable) {
		defaultSort = enable;
	}

	public HandlerRegistration addRowClickHandler(RowClickHandler handler) {
		return addHandler(handler, RowClickEvent.TYPE);
	}

	public HandlerRegistration addRowDoubleClickHandler(RowDoubleClickEvent.Handler handler) {
		return addHandler(handler, RowDoubleClickEvent.TYPE);
	}

	public HandlerRegistration addSortHandler(SortHandler handler) {
		return addHandler(handler, SortEvent.TYPE);
	}

	public HandlerRegistration addLoadCompleteHandler(LoadCompleteHandler handler) {
		return addHandler(handler, LoadCompleteEvent.TYPE);
	}

	public HandlerRegistration addFilterEnterHandler(FilterEnterEvent.Handler handler) {
		return addHandler(handler, FilterEnterEvent.TYPE);
	}

	public HandlerRegistration addLayoutUpdateHandler(LayoutUpdateEvent.Handler handler) {
		return addHandler(handler, LayoutUpdateEvent.TYPE);
	}

	@SuppressWarnings("unchecked")
	private void onData(DataResponse<?> response) {
		// rowIndex is the one passed to getSubData; the list is cached under the main row now at
		// that index.
		if (response instanceof SubrowDataResponse) {
			int row = ((SubrowDataResponse<?>) response).getRowIndex();
			subRowsCache.put(mainRowsList.get(row), (List<S>) response.getData());
			drawSubRows(row);
		} else {
			// Any other response is taken as a main page; a type that is not a MainDataResponse
			// fails this cast.
			range = ((MainDataResponse<?>) response).getRange();
			mainRowsList = new ArrayList<T>((List<T>) response.getData());
			render();
		}
	}

	private void render() {
		// A redraw collapses every row by clearing shownSubRows, but it keeps the sub-row cache.
		removeAllRows();
		shownSubRows.clear();
		List<PivotCell<T>> cells = mainRowFormatter.getCells();
		boolean groups = false;
		boolean filters = false;
		for (PivotCell<T> cell : cells) {
			groups |= cell.getHeaderCellGroup() != null;
			filters |= cell.isFilterable();
		}
		int row = 0;
		if (groups) {
			// i walks cells and col walks table cells; a group spans its cells, so i skips the
			// ones it covers. Cells A (group "G", span 3), B, C, D give "G" across three columns,
			// then an empty cell for D.
			for (int i = 0, col = 0; i < cells.size(); i++, col++) {
				String group = cells.get(i).getHeaderCellGroup();
				setText(row, col, group == null ? "" : group);
				if (group != null) {
					getFlexCellFormatter().setColSpan(row, col, cells.get(i).getHeaderCellGroupSpan());
					i += cells.get(i).getHeaderCellGroupSpan() - 1;
				}
			}
			getRowFormatter().setStyleName(row++, "pivot-group");
		}
		labelRow = row;
		for (int i = 0; i < cells.size(); i++) {
			PivotCell<T> cell = cells.get(i);
			boolean sorted = cell.getKey().equals(sortBy);
			// Label cell i matches formatter cell i, which sort(col) relies on; the sorted column
			// gets an up arrow for 1 and a down arrow for -1.
			setText(row, i, cell.getLabel() + (sorted ? (sortDir > 0 ? " \u25B2" : " \u25BC") : ""));
			if (cell.getCss() != null)
				getCellFormatter().addStyleName(row, i, cell.getCss());
			if (cell.isSortable())
				getCellFormatter().addStyleName(row, i, "pivot-sortable");
		}
		getRowFormatter().setStyleName(row++, "pivot-header");
		if (filters) {
			for (int i = 0; i < cells.size(); i++) {
				if (cells.get(i).isFilterable())
					setWidget(row, i, filterBox(cells.get(i)));
				else
					setText(row, i, "");
			}
			getRowFormatter().setStyleName(row++, "pivot-filter");
		}
		headerRows = row;
		for (int i = 0; i < mainRowsList.size(); i++) {
			// Stripes by main-row index: even rows get pivot-row, odd rows pivot-row-odd.
			drawRow(row++, mainRowFormatter, mainRowsList.get(i), i % 2 == 0 ? "pivot-row" : "pivot-row-odd");
			// Each main row starts collapsed, which keeps this list as long as mainRowsList.
			shownSubRows.add(null);
		}
		fireEvent(new LoadCompleteEvent());
		fireEvent(new LayoutUpdateEvent());
	}

	private TextBox filterBox(PivotCell<T> cell) {
		TextBox box = filterBoxes.get(cell);
		if (box == null) {
			box = new TextBox();
			box.setStyleName("pivot-filter-box");
			if (cell.isAutoScaleFilterBox())
				box.setWidth("100%");
			else
				box.setVisibleLength(6);
			box.addKeyDownHandler(new KeyDownHandler() {
				@Override
				public void onKeyDown(KeyDownEvent event) {
					if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
						fireEvent(new FilterEnterEvent());
						if (defaultFilter)
							requestPage(0);
					}
				}
			});
			filterBoxes.put(cell, box);
		}
		return box;
	}

	private void drawSubRows(int row) {
		int tableRow = tableRow(row);
		// The cache must hold this parent's list, put there by onData or kept by
		// clearSubRowsCache.
		List<S> subs = subRowsCache.get(mainRowsList.get(row));
		for (S sub : subs) {
			// Each sub-row goes after the previous one: a parent at table row 5 with two sub-rows
			// gets rows 6 and 7.
			insertRow(++tableRow);
			drawRow(tableRow, subRowFormatter, sub, "pivot-subrow");
		}
		shownSubRows.set(row, subs.size());
		fireEvent(new LayoutUpdateEvent());
	}

	@SuppressWarnings("unchecked")
	private <X> void drawRow(int row, rs.zendenix.icmynet.view.commons.pivot.client.RowFormatter<X> formatter, X object, String style) {
		List<PivotCell<X>> cells = formatter.getCells();
		for (int i = 0; i < cells.size(); i++) {
			PivotCell<X> cell = cells.get(i);
			// Cells that are not a TextCell are drawn as a WidgetCell; any other PivotCell kind
			// fails the cast.
			if (cell instanceof TextCell)
				setText(row, i, ((TextCell<X>) cell).getValue(object));
			else
				setWidget(row, i, ((WidgetCell<X>) cell).getWidget(object));
			Element td = getCellFormatter().getElement(row, i);
			for (Map.Entry<String, String> attribute : cell.getCssAttributes().entrySet())
				td.getStyle().setProperty(camelCase(attribute.getKey()), attribute.getValue());
			if (cell.getCss() != null)
				td.addClassName(cell.getCss());
			if (cell.getColspan() > 1)
				getFlexCellFormatter().setColSpan(row, i, cell.getColspan());
		}
		getRowFormatter().setStyleName(row, style);
	}

	private void sort(int col) {
		PivotCell<T> cell = mainRowFormatter.getCell(col);
		if (!cell.isSortable())
			return;
		// A repeat click on the sorted column flips the sign and a new column starts at 1: A gives
		// 1, A again gives -1, then B gives 1.
		sortDir = cell.getKey().equals(sortBy) ? -sortDir : 1;
		sortBy = cell.getKey();
		fireEvent(new SortEvent());
		if (defaultSort)
			requestPage(0);
	}

	/** The table row of a main row. */
	private int tableRow(int row) {
		// With 2 header rows, main row 3 lands on table row 5, plus the sub-rows shown under rows
		// 0 to 2: 4 shown under row 1 make it 9.
		int tableRow = headerRows + row;
		for (int i = 0; i < row; i++)
			if (shownSubRows.get(i) != null)
				tableRow += shownSubRows.get(i);
		return tableRow;
	}

	/** @return {main row, sub-row or -1} of a table row, null for a header row */
	private int[] position(int tableRow) {
		// Each main row takes 1 plus its shown sub-rows, and the second value is -1 for the main
		// row itself. With 2 header rows, row 0 collapsed and 2 sub-rows under row 1, table row 4
		// gives {1, 0}.
		int row = headerRows;
		for (int i = 0; i < mainRowsList.size(); i++) {
			int subs = shownSubRows.get(i) == null ? 0 : shownSubRows.get(i);
			if (tableRow >= row && tableRow <= row + subs)
				return new int[] { i, tableRow - row - 1 };
			row += subs + 1;
		}
		return null;
	}

	private Object objectAt(int[] pos) {
		T main = mainRowsList.get(pos[0]);
		return pos[1] < 0 ? main : subRowsCache.get(main).get(pos[1]);
	}

	private Element cellOf(DomEvent<?> event) {
		return getEventTargetCell(Event.as(event.getNativeEvent()));
	}

	/**
	 * Moves the class from the previous cell to td and returns td for the caller to store, so one
	 * cell holds it at a time.
	 */
	private static Element mark(Element previous, Element td, String className) {
		if (previous != null)
			previous.removeClassName(className);
		td.addClassName(className);
		return td;
	}

	private static String camelCase(String name) {
		int dash;
		// Each dash is dropped and the next letter upper-cased: border-top-width becomes
		// borderTopWidth.
		while ((dash = name.indexOf('-')) >= 0)
			name = name.substring(0, dash) + Character.toUpperCase(name.charAt(dash + 1)) + name.substring(dash + 2);
		return name;
	}
}
