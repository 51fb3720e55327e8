package rs.zendenix.icmynet.view.commons.table;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.event.SelectionEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;

/**
 * Shows the rows of its {@link TableModel} under a header row of the column titles. Pressing the
 * mouse on a row selects it (so the row is selected before a click reaches a button in it); a
 * double click goes to the row renderer. firstPage has the model's data provider load the rows.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Table extends Composite implements RequiresActivate {

	// Added to the selected row and removed from every other by showSelection.
	private static final String SELECTED = "table-row-selected";

	// Grid row 0 is the header, so model row i sits in grid row i + 1.
	private final Rows grid = new Rows();

	private TableModel model;

	public Table() {
		initWidget(grid);
		grid.setStyleName("table");
		grid.addDomHandler(new MouseDownHandler() {
			@Override
			public void onMouseDown(MouseDownEvent event) {
				// rowOf gives -1 for the header or a press outside a cell, and those select
				// nothing.
				int row = grid.rowOf(event.getNativeEvent());
				if (row >= 0 && model != null) {
					setSelected(model.get(row));
				}
			}
		}, MouseDownEvent.getType());
		grid.addDomHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				// The event passes no row; the mouse down before it has already selected it.
				if (grid.rowOf(event.getNativeEvent()) >= 0 && model != null) {
					model.getRenderer().doubleClicked();
				}
			}
		}, DoubleClickEvent.getType());
	}

	public TableModel getTableModel() {
		return model;
	}

	// model must not be null; it is told its table so that each of its changes redraws this one.
	public void setTableModel(TableModel model) {
		this.model = model;
		model.setTable(this);
		render();
	}

	// ensureInjected adds the stylesheet to the page only once, however many tables call it.
	public void setTheme(MediaTableBundle theme) {
		theme.css().ensureInjected();
		grid.addStyleName("media-table");
	}

	// This, getSelectedIndex and setSelected need a model; without one they throw
	// NullPointerException.
	public Object getSelected() {
		return model.getSelected();
	}

	public int getSelectedIndex() {
		return model.getSelectedIndex();
	}

	/** Selects the row (null for none) and tells the selection handlers. */
	public void setSelected(Object row) {
		model.setSelected(row);
		// Fired on every call, even when the same row is selected again.
		fireEvent(new SelectionEvent());
	}

	public HandlerRegistration addSelectionEventHandler(SelectionEvent.Handler handler) {
		return addHandler(handler, SelectionEvent.TYPE);
	}

	/** Loads the rows through the model's data provider. */
	public void firstPage() {
		// Nothing happens without a model or a data provider; the rows come later through the
		// model.
		if (model != null && model.getDataProvider() != null) {
			model.getDataProvider().load(new Request());
		}
	}

	/** Draws the rows again (the widths of the place it is shown in may have changed). */
	@Override
	public void activate() {
		render();
	}

	/** Draws the header and every row of the model. */
	public void render() {
		// Every redraw starts from an empty grid, so the widgets and cell styles of the last one
		// are gone.
		grid.removeAllRows();
		if (model == null) {
			return;
		}
		RowRenderer renderer = model.getRenderer();
		for (int column = 0; column < renderer.getCellCount(); column++) {
			grid.setText(0, column, renderer.getCellRenderer(column).getHeaderTitle());
		}
		grid.getRowFormatter().setStyleName(0, "table-header");
		for (int row = 0; row < model.getRowCount(); row++) {
			Object object = model.get(row);
			for (int column = 0; column < renderer.getCellCount(); column++) {
				CellRenderer cell = renderer.getCellRenderer(column);
				Object content = cell.getContent(object);
				// Widgets go in as they are; other content shows as text, or as HTML when the
				// renderer asks, and null as an empty cell.
				if (content instanceof Widget) {
					grid.setWidget(row + 1, column, (Widget) content);
				} else if (cell.isUsingSafeHtml()) {
					// fromTrustedString inserts the string unchanged, so any escaping must already
					// be done by the renderer.
					grid.setHTML(row + 1, column, SafeHtmlUtils.fromTrustedString(content == null ? "" : content.toString()));
				} else {
					grid.setText(row + 1, column, content == null ? "" : content.toString());
				}
				String css = cell.getCssClass(object);
				// A null class leaves the new cell without a style name.
				if (css != null) {
					grid.getCellFormatter().setStyleName(row + 1, column, css);
				}
			}
		}
		// Redrawing drops the row marks, so the selection is marked again.
		showSelection();
	}

	/** Marks the selected row. */
	public void showSelection() {
		// -1, for no selection or a selected row no longer in the model, marks no row; among equal
		// rows only the first is marked.
		int selected = model.getSelectedIndex();
		for (int row = 1; row < grid.getRowCount(); row++) {
			if (row - 1 == selected) {
				grid.getRowFormatter().addStyleName(row, SELECTED);
			} else {
				grid.getRowFormatter().removeStyleName(row, SELECTED);
			}
		}
	}

	private static class Rows extends FlexTable {

		/** @return the index in the model of the row the event happened in, -1 for the header or none */
		int rowOf(NativeEvent event) {
			Element cell = getEventTargetCell(Event.as(event));
			// getSectionRowIndex counts from 0 in the table body, which also holds the header, so
			// the header gives -1 and the first data row 0.
			return cell == null ? -1 : TableRowElement.as(cell.getParentElement()).getSectionRowIndex() - 1;
		}
	}
}
