package rs.zendenix.icmynet.view.framework.client.state;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * An item selected by the user or by the application; the framework keeps the last one per key
 * (the item's class name when no key is given) in its state.
 */
public class ItemSelectionEvent extends GwtEvent<ItemSelectionEvent.Handler> {

	public interface Handler extends EventHandler {
		void onSelection(ItemSelectionEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final String key;

	private final Object item;

	public ItemSelectionEvent(Object item) {
		// Keyed by runtime class name, so an instance of a subclass goes under a different key.
		// item must not be null here.
		this(item.getClass().getName(), item);
	}

	/**
	 * An explicit key such as TIMEWINDOW keeps values of a common type like Integer apart.
	 */
	public ItemSelectionEvent(String key, Object item) {
		this.key = key;
		this.item = item;
	}

	public String getKey() {
		return key;
	}

	public Object getItem() {
		return item;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onSelection(this);
	}
}
