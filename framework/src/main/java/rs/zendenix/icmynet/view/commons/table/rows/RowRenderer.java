package rs.zendenix.icmynet.view.commons.table.rows;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;

/**
 * The columns of a table's rows, and the row events its subclass handles: the events enabled (a
 * sum of the event constants, as {@link #DOUBLE_CLICK}) reach the subclass's handler methods.
 */
public class RowRenderer<T> {

	/**
	 * A bit flag: events holds the sum of the enabled flags and is tested with &.
	 */
	public static final int DOUBLE_CLICK = 2;

	private final List<CellRenderer<T>> cells = new ArrayList<CellRenderer<T>>();

	private int events;

	public RowRenderer() {
	}

	public RowRenderer(int events) {
		this.events = events;
	}

	public RowRenderer<T> addCellRenderer(CellRenderer<T> cell) {
		cells.add(cell);
		return this;
	}

	public CellRenderer<T> getCellRenderer(int index) {
		return cells.get(index);
	}

	public int getCellCount() {
		return cells.size();
	}

	public void enableClassHandlersForEvents(int events) {
		// Adds to the enabled events; none is ever turned off.
		this.events |= events;
	}

	protected void onDoubleClick(TableEvent<T> event) {
	}

	/** The table reports a double click on a row; it reaches onDoubleClick when enabled. */
	public void doubleClicked() {
		if ((events & DOUBLE_CLICK) != 0) {
			// The event carries no row; the table selected it on the mouse down.
			onDoubleClick(new TableEvent<T>());
		}
	}
}
