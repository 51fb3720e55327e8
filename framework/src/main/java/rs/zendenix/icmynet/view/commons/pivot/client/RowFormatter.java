package rs.zendenix.icmynet.view.commons.pivot.client;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.commons.pivot.client.cells.PivotCell;

/**
 * The columns of a pivot table's main rows or sub-rows, in order.
 */
public class RowFormatter<T> {

	private final List<PivotCell<T>> cells = new ArrayList<PivotCell<T>>();

	public void addCell(PivotCell<T> cell) {
		cells.add(cell);
	}

	public void insertCell(int index, PivotCell<T> cell) {
		cells.add(index, cell);
	}

	public void removeCell(int index) {
		cells.remove(index);
	}

	/** Removes the cell at index and every cell after it. */
	public void removeCellsFrom(int index) {
		// Removing from the end keeps the remaining cells from shifting.
		while (cells.size() > index) {
			cells.remove(cells.size() - 1);
		}
	}

	public PivotCell<T> getCell(int index) {
		return cells.get(index);
	}

	public List<PivotCell<T>> getCells() {
		// Returns the list itself, so changes through it change the columns, seen at the table's
		// next render.
		return cells;
	}
}
