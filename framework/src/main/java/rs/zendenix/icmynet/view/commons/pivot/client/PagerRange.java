package rs.zendenix.icmynet.view.commons.pivot.client;

import java.io.Serializable;

/**
 * A page of a pivot table: the index of its first row, the rows per page and the rows in all.
 */
public class PagerRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private int start;

	private int pageSize;

	private int total;

	public PagerRange() {
	}

	/** A range that is not paged: every row from start on. */
	public PagerRange(int start, int total) {
		// A page size of 0 means unpaged, and getPageNo then gives 0.
		this(start, 0, total);
	}

	public PagerRange(int start, int pageSize, int total) {
		this.start = start;
		this.pageSize = pageSize;
		this.total = total;
	}

	public int getStart() {
		return start;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotal() {
		return total;
	}

	/** @return the zero-based number of the page */
	public int getPageNo() {
		// Start 40 at 20 per page is page 2; a start inside a page rounds down.
		return pageSize == 0 ? 0 : start / pageSize;
	}
}
