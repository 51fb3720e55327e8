package rs.zendenix.icmynet.view.commons.pivot.client.data;

import java.util.List;

import rs.zendenix.icmynet.view.commons.pivot.client.PagerRange;

/**
 * A page of main rows and where it lies among all rows.
 */
public class MainDataResponse<T> extends DataResponse<T> {

	/**
	 * Where this page lies among all rows, for the table's pager.
	 */
	private final PagerRange range;

	public MainDataResponse(List<T> data, PagerRange range) {
		super(data);
		this.range = range;
	}

	public PagerRange getRange() {
		return range;
	}
}
