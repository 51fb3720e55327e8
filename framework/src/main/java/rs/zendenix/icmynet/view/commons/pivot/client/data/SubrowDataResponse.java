package rs.zendenix.icmynet.view.commons.pivot.client.data;

import java.util.List;

/**
 * The sub-rows of the main row at rowIndex.
 */
public class SubrowDataResponse<T> extends DataResponse<T> {

	/**
	 * Index of the main row these sub-rows belong under.
	 */
	private final int rowIndex;

	public SubrowDataResponse(List<T> data, int rowIndex) {
		super(data);
		this.rowIndex = rowIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}
}
