package rs.zendenix.icmynet.view.commons.input;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;

/**
 * The validators of one input box and the message shown beside it when they refuse its value.
 */
class InputValidation {

	private final Widget box;

	private final List<ValueValidator> validators = new ArrayList<ValueValidator>();

	private String context;

	private Element message;

	InputValidation(Widget box) {
		this.box = box;
	}

	void add(ValueValidator validator) {
		validators.add(validator);
	}

	void setContext(String context) {
		this.context = context;
	}

	/** Shows the first refusal beside the box and throws it, or clears an earlier one. */
	void validate(String value) throws InvalidInputException {
		// Validators run in the order added, and the first refusal stops the rest.
		for (ValueValidator validator : validators) {
			String error = validator.validate(value);
			if (error != null) {
				// Example: "UDP socket port: Enter a whole number from 1 to 65535".
				String text = context == null ? error : context + ": " + error;
				show(text);
				throw new InvalidInputException(text);
			}
		}
		clear();
	}

	void clear() {
		// Removes only the inline colour, so the border goes back to the stylesheet's.
		box.getElement().getStyle().clearBorderColor();
		if (message != null) {
			message.removeFromParent();
		}
	}

	private void show(String text) {
		box.getElement().getStyle().setBorderColor("#cc0000");
		if (message == null) {
			// beside the box, on its line: a message that came or went below it would move what is
			// under it (the Save button) between the press and the release of a click
			message = Document.get().createSpanElement();
			message.getStyle().setMarginLeft(6, Unit.PX);
			message.getStyle().setColor("#cc0000");
			message.getStyle().setFontSize(11, Unit.PX);
		}
		// One message element is reused and moved back beside the box on each refusal.
		message.setInnerText(text);
		Element parent = box.getElement().getParentElement();
		// A box not yet in the page gets only the red border.
		if (parent != null) {
			parent.insertAfter(message, box.getElement());
		}
	}
}
