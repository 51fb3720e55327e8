/*
 * Shows a conversation's start and end times and an apply button; setTime fills the label and
 * shows the button, while clearTime empties both and hides it.
 */
package rs.zendenix.icmynet.media.client.ui.selector;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;

public class ConversationTime extends Composite {

	interface Binder extends UiBinder<Widget, ConversationTime> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);

	/**
	 * Static, so all instances share one pattern of day, month name, year, hours and minutes.
	 */
	private static DateTimeFormat format = DateTimeFormat.getFormat("dd. MMM yyyy, HH:mm");

	@UiField
	Label time;
	@UiField
	PushButton apply;

	private Date start;
	private Date end;

	public ConversationTime() {
		initWidget(uiBinder.createAndBindUi(this));

	}

	/**
	 * Exposed as HasClickHandlers so callers attach their own handler and then read getStart and
	 * getEnd.
	 */
	public HasClickHandlers getApplyCmd() {
		return apply;
	}

	public void setTime(Date start, Date end) {
		this.start = start;
		this.end = end;
		time.setText("Conversation time: " + format.format(start) + " \u00F7 " + format.format(end));
		apply.setVisible(true);

	}

	public void clearTime() {
		start = null;
		end = null;
		time.setText("");
		apply.setVisible(false);
	}

	/**
	 * Returns null after clearTime or before any setTime.
	 */
	public Date getStart() {
		return start;
	}
	
	public Date getEnd() {
		return end;
	}
}
