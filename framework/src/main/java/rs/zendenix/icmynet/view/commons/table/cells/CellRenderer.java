package rs.zendenix.icmynet.view.commons.table.cells;

/**
 * One column of a table: its header title and, for each row object, the cell's content (a widget,
 * or a value shown as text or, when the renderer says so, as HTML) and style name.
 */
public abstract class CellRenderer<T> {

	private String cssClass;

	private String headerTitle = "";

	public CellRenderer() {
	}

	public CellRenderer(String cssClass) {
		this.cssClass = cssClass;
	}

	public abstract Object getContent(T object);

	/**
	 * The same class for every row unless a subclass decides per object; null sets none.
	 */
	public String getCssClass(T object) {
		return cssClass;
	}

	/** Whether the content is HTML that the renderer made safe (escaped its text). */
	public boolean isUsingSafeHtml() {
		// By default content is set as text, so any markup in it is shown literally.
		return false;
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}
}
