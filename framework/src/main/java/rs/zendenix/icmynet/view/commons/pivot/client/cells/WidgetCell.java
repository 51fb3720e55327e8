/*
 * PivotTable draws this column's cell for each row object as the widget that getWidget returns;
 * the cell always spans one column.
 */
package rs.zendenix.icmynet.view.commons.pivot.client.cells;

import com.google.gwt.user.client.ui.Widget;

/**
 * A column whose cells show a widget.
 */
public abstract class WidgetCell<T> extends PivotCell<T> {

	public WidgetCell(String key, String label) {
		this(key, label, null);
	}

	public WidgetCell(String key, String label, String css) {
		super(key, label, css, 1);
	}

	public abstract Widget getWidget(T object);
}
