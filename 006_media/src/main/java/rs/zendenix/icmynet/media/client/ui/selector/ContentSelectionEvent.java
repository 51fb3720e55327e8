/*
 * Broadcasts one chosen content type, as a short code, to handlers registered under TYPE. dispatch
 * calls onContentSelection, and the code is fixed when the event is constructed.
 */
package rs.zendenix.icmynet.media.client.ui.selector;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * A content type (a MediaFlowType) was chosen in a content selector; every selector follows it.
 */
public class ContentSelectionEvent extends GwtEvent<ContentSelectionEvent.Handler> {

	public interface Handler extends EventHandler {
		void onContentSelection(ContentSelectionEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	/**
	 * A MediaFlowType code held as a short; it is final, so every handler sees the same value.
	 */
	private final short contentType;

	public ContentSelectionEvent(short contentType) {
		this.contentType = contentType;
	}

	public short getContentType() {
		return contentType;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onContentSelection(this);
	}
}
