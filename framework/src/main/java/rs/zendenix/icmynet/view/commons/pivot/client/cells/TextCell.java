package rs.zendenix.icmynet.view.commons.pivot.client.cells;

/**
 * A column whose cells show text.
 */
public abstract class TextCell<T> extends PivotCell<T> {

	public TextCell(String key) {
		this(key, "");
	}

	public TextCell(String key, String label) {
		this(key, label, null);
	}

	public TextCell(String key, String label, String css) {
		// A text column spans one table column.
		super(key, label, css, 1);
	}

	/** A blank cell spanning colspan columns. */
	public TextCell(int colspan, String label) {
		// A colspan over 1 makes drawRow stretch this cell across that many columns.
		super("", label, null, colspan);
	}

	public abstract String getValue(T object);
}
