package rs.zendenix.icmynet.view.commons.table.data.providers;

import rs.zendenix.icmynet.view.commons.table.data.Request;

/**
 * Loads the rows of a table model; the subclass puts them into the model when they arrive.
 */
public abstract class DataProvider<T> {

	/**
	 * May answer later; the rows it puts into the model redraw the table.
	 */
	protected abstract void loadData(Request request);

	/** The table asks for its rows through this. */
	public void load(Request request) {
		loadData(request);
	}
}
