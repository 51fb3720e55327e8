/*
 * Carries one user-facing message through the GWT event bus: a severity, the text, optional detail
 * lines and, for failures, the throwable behind it. Handlers register under TYPE and receive the
 * event through dispatch, which calls onMessage.
 */
package rs.zendenix.icmynet.view.framework.client.message;

import java.util.List;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * A message for the user; the shell shows each one with its type and details.
 */
public class MessageEvent extends GwtEvent<MessageEvent.Handler> {

	public interface Handler extends EventHandler {
		void onMessage(MessageEvent event);
	}

	/**
	 * One type key shared by all instances, so a handler added for it gets every MessageEvent
	 * fired on that bus.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	private MessageType type;

	private String message;

	private List<String> details;

	private Throwable throwable;

	public MessageEvent() {
	}

	/** An information. */
	public MessageEvent(String message) {
		this(MessageType.INFO, message);
	}

	public MessageEvent(MessageType type, String message) {
		this.type = type;
		this.message = message;
	}

	public MessageEvent(MessageType type, String message, List<String> details) {
		this(type, message);
		this.details = details;
	}

	/** A failure: a critical message with the throwable's text. */
	public MessageEvent(Throwable throwable) {
		// When the throwable has no message, its toString is used instead, so the text is not
		// taken from a null message.
		this(MessageType.CRITICAL, throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
		this.throwable = throwable;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getDetails() {
		return details;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onMessage(this);
	}
}
