package rs.zendenix.icmynet.view.commons.dialog;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Style.Float;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;

/**
 * A modal question with Yes and No buttons, shown in the middle of the page. A click on either
 * closes it and then calls that button's handlers; the close button closes it without calling any.
 */
public class AdvancedInfoDialog extends DialogBox {

	public enum Level {
		WARN
	}

	public enum AdvancedDialogType {
		YESNO
	}

	/**
	 * These final lists are read at click time, so handlers added after construction still run.
	 */
	private final List<AdvancedDialogClickHandler> yesHandlers = new ArrayList<AdvancedDialogClickHandler>();

	private final List<AdvancedDialogClickHandler> noHandlers = new ArrayList<AdvancedDialogClickHandler>();

	private final Button close = new Button("x");

	private boolean centering;

	public AdvancedInfoDialog(String text, Level level, AdvancedDialogType type) {
		// Not auto-hidden and modal: clicks outside neither close it nor reach the page.
		super(false, true);
		FlowPanel content = new FlowPanel();
		close.getElement().getStyle().setFloat(Float.RIGHT);
		close.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		content.add(close);
		Label message = new Label(text);
		message.getElement().getStyle().setProperty("padding", "10px");
		content.add(message);
		FlowPanel buttons = new FlowPanel();
		buttons.add(button("Yes", yesHandlers));
		buttons.add(button("No", noHandlers));
		content.add(buttons);
		setWidget(content);
		getElement().getStyle().setBackgroundColor("#ffffff");
		getElement().getStyle().setProperty("border", "1px solid #808890");
		// A z-index of 100 keeps it above page elements with a lower one.
		getElement().getStyle().setZIndex(100);
	}

	private Button button(String text, final List<AdvancedDialogClickHandler> handlers) {
		return new Button(text, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The dialog is hidden first, so a handler that shows it again is not closed by
				// this same click.
				hide();
				for (AdvancedDialogClickHandler handler : handlers) {
					handler.onClick();
				}
			}
		});
	}

	/** The dialog's caption. */
	@Override
	public void setTitle(String title) {
		// Sets the caption rather than the tooltip that Widget.setTitle would set.
		setText(title);
	}

	public void hideCloseButton() {
		close.setVisible(false);
	}

	public void addYesClickHandler(AdvancedDialogClickHandler handler) {
		yesHandlers.add(handler);
	}

	public void addNoClickHandler(AdvancedDialogClickHandler handler) {
		noHandlers.add(handler);
	}

	/** Shows the dialog in the middle of the page (center() shows it through this method). */
	@Override
	public void show() {
		// center() calls show(). The flag sends that inner call to super.show() instead of back
		// into center(), which would otherwise recurse without end.
		if (centering) {
			super.show();
			return;
		}
		centering = true;
		center();
		centering = false;
	}
}
