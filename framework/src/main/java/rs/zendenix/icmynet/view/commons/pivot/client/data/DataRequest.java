package rs.zendenix.icmynet.view.commons.pivot.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.commons.pivot.client.PagerRange;
import rs.zendenix.icmynet.view.commons.pivot.client.RequestFilter;

/**
 * What a pivot table asks the server for: a page, the column to sort by (null for none) and its
 * direction (1 ascending, -1 descending), and the column filters.
 */
public class DataRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private PagerRange range;

	private String sortBy;

	/**
	 * A table that was never sorted sends 0 with a null sortBy.
	 */
	private int sortDir;

	/**
	 * Empty unless given; the constructor keeps the caller's list itself.
	 */
	private List<RequestFilter> filterBy = new ArrayList<RequestFilter>();

	/**
	 * The no-argument constructor is needed to deserialize the request.
	 */
	public DataRequest() {
	}

	public DataRequest(PagerRange range, String sortBy, int sortDir, List<RequestFilter> filterBy) {
		this.range = range;
		this.sortBy = sortBy;
		this.sortDir = sortDir;
		this.filterBy = filterBy;
	}

	public PagerRange getRange() {
		return range;
	}

	public String getSortBy() {
		return sortBy;
	}

	public int getSortDir() {
		return sortDir;
	}

	public List<RequestFilter> getFilterBy() {
		return filterBy;
	}
}
