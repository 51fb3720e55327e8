package rs.zendenix.icmynet.view.commons.table.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;

/**
 * The rows of a table, their renderer, the data provider that loads them and the selected row.
 * Rows are found by equals. Each change is shown by the table at once.
 */
public class TableModel<T> {

	private final RowRenderer<T> renderer;

	/**
	 * Order is display order; duplicates are allowed, but lookups by equals find the first.
	 */
	private final List<T> rows = new ArrayList<T>();

	private DataProvider<T> dataProvider;

	/**
	 * Kept when its row is removed or replaced; getSelectedIndex then gives -1.
	 */
	private T selected;

	/**
	 * Null until a table takes this model; changes before that only update the list.
	 */
	private Table table;

	public TableModel(RowRenderer<T> renderer) {
		this.renderer = renderer;
	}

	public RowRenderer<T> getRenderer() {
		return renderer;
	}

	public DataProvider<T> getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(DataProvider<T> dataProvider) {
		this.dataProvider = dataProvider;
	}

	/** The table that shows this model. */
	public void setTable(Table table) {
		this.table = table;
	}

	public T get(int index) {
		return rows.get(index);
	}

	public int indexOf(T row) {
		return rows.indexOf(row);
	}

	public int size() {
		return rows.size();
	}

	public int getRowCount() {
		return rows.size();
	}

	public void add(T row) {
		rows.add(row);
		changed();
	}

	public void add(int index, T row) {
		rows.add(index, row);
		changed();
	}

	/**
	 * One redraw for all the rows, where add in a loop redraws once per row.
	 */
	public void addAll(Collection<? extends T> newRows) {
		rows.addAll(newRows);
		changed();
	}

	public void set(int index, T row) {
		rows.set(index, row);
		changed();
	}

	/**
	 * Removes only the first equal row; the selection is left as it is.
	 */
	public void remove(T row) {
		rows.remove(row);
		changed();
	}

	/** Removes every row and the selection. */
	public void clear() {
		rows.clear();
		selected = null;
		changed();
	}

	public T getSelected() {
		return selected;
	}

	/** @return the index of the selected row, -1 without one */
	public int getSelectedIndex() {
		return selected == null ? -1 : rows.indexOf(selected);
	}

	/**
	 * Redraws only the selection marks, not the rows, and fires no SelectionEvent, unlike
	 * Table.setSelected.
	 */
	public void setSelected(T row) {
		selected = row;
		if (table != null) {
			table.showSelection();
		}
	}

	public void clearSelection() {
		setSelected(null);
	}

	private void changed() {
		if (table != null) {
			table.render();
		}
	}
}
