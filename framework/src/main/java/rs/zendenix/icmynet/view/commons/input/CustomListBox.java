/*
 * Wraps a ListBox and keeps a parallel list of values. Items are only appended, to both lists at
 * once, so index i names the same entry in the box and in the values list. That lets
 * getValue(getSelectedIndex()) return the selected item's object.
 */
package rs.zendenix.icmynet.view.commons.input;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;

/**
 * A drop-down list whose items each carry a value object; change events come from this widget.
 */
public class CustomListBox extends Composite implements HasChangeHandlers {

	private final ListBox list = new ListBox();

	private final List<Object> values = new ArrayList<Object>();

	public CustomListBox() {
		initWidget(list);
	}

	public void addItem(String item) {
		// An item added this way carries a null value.
		addItem(item, null);
	}

	public void addItem(String item, Object value) {
		list.addItem(item);
		values.add(value);
	}

	/**
	 * With -1 (no selection) or any index past the end, values.get throws an
	 * IndexOutOfBoundsException.
	 */
	public Object getValue(int index) {
		return values.get(index);
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		list.setSelectedIndex(index);
	}

	@Override
	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		// Registered on the composite's element, which is the list's own element, so handlers see
		// this widget as the event source.
		return addDomHandler(handler, ChangeEvent.getType());
	}
}
