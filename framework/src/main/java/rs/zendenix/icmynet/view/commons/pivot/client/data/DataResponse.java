package rs.zendenix.icmynet.view.commons.pivot.client.data;

import java.util.List;

/**
 * Rows that a data proxy delivers to a pivot table.
 */
public abstract class DataResponse<T> {

	/**
	 * Kept as passed in; the list is neither copied nor checked for null.
	 */
	private final List<T> data;

	protected DataResponse(List<T> data) {
		this.data = data;
	}

	public List<T> getData() {
		return data;
	}
}
