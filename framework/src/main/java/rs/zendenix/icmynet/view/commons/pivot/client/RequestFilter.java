package rs.zendenix.icmynet.view.commons.pivot.client;

import java.io.Serializable;

import rs.zendenix.icmynet.view.commons.pivot.shared.FilterType;

/**
 * The text a user typed in the filter box of a pivot table column.
 */
public class RequestFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private FilterType type;

	/**
	 * The column's key as set on its PivotCell, the same one sent as sort column.
	 */
	private String columnName;

	/**
	 * As typed, untrimmed; blank text is never sent.
	 */
	private String value;

	public RequestFilter() {
	}

	public RequestFilter(FilterType type, String columnName, String value) {
		this.type = type;
		this.columnName = columnName;
		this.value = value;
	}

	public FilterType getType() {
		return type;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getValue() {
		return value;
	}
}
