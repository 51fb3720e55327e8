package rs.zendenix.icmynet.view.commons.pivot.client.cells;

import java.util.LinkedHashMap;
import java.util.Map;

import rs.zendenix.icmynet.view.commons.pivot.shared.FilterType;

/**
 * A column of a pivot table: its key (sent as sort column and filter column), header label, CSS
 * class, span, header group, and whether it can be sorted and filtered.
 */
public abstract class PivotCell<T> {

	private final String key;
	private final String label;
	private final String css;
	private final int colspan;
	/**
	 * Both off until set: only filterable cells get filter boxes, and only sortable labels sort on
	 * a click.
	 */
	private boolean sortable;
	private boolean filterable;
	/**
	 * Sent with the filter text in RequestFilter; null unless set.
	 */
	private FilterType filterType;
	private String group;
	private int groupSpan;
	private boolean autoScaleFilterBox;
	/**
	 * Insertion order is kept, so style properties are set in the order given.
	 */
	private final Map<String, String> cssAttributes = new LinkedHashMap<String, String>();

	protected PivotCell(String key, String label, String css, int colspan) {
		this.key = key;
		this.label = label;
		this.css = css;
		this.colspan = colspan;
	}

	/** Called when a cell of this column is double-clicked, with the row's object. */
	public void onDoubleClick(Object object, int cell_index) {
	}

	/** Sets a style attribute (e.g. "text-align") of the cell being drawn and of those after it. */
	protected void setCellCssAttribute(String name, String value) {
		// One map per column: drawRow applies all of it to every cell it draws after this, until
		// the name is set again.
		cssAttributes.put(name, value);
	}

	public Map<String, String> getCssAttributes() {
		return cssAttributes;
	}

	/** The header row above the labels shows name across this cell and the span - 1 after it. */
	public void setHeaderCellGroup(String name, int span) {
		// The span counts this cell; render skips span - 1 cells after it, so span must be at
		// least 1.
		group = name;
		groupSpan = span;
	}

	public String getHeaderCellGroup() {
		return group;
	}

	public int getHeaderCellGroupSpan() {
		return groupSpan;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public String getCss() {
		return css;
	}

	public int getColspan() {
		return colspan;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public boolean isFilterable() {
		return filterable;
	}

	public void setFilterable(boolean filterable) {
		this.filterable = filterable;
	}

	public FilterType getFilterType() {
		return filterType;
	}

	public void setFilterType(FilterType filterType) {
		this.filterType = filterType;
	}

	public boolean isAutoScaleFilterBox() {
		return autoScaleFilterBox;
	}

	public void setAutoScaleFilterBox(boolean autoScaleFilterBox) {
		this.autoScaleFilterBox = autoScaleFilterBox;
	}
}
