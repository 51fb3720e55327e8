package rs.zendenix.icmynet.view.commons.input;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TextBox;

import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;

/**
 * A text box that checks its text with validators: validate() shows the first refusal beside the
 * box and throws it; with validation on focus loss it checks each time the box is left.
 */
public class SmartTextBox extends TextBox {

	private final InputValidation validation = new InputValidation(this);

	private HandlerRegistration blurCheck;

	public void addValidator(ValueValidator validator) {
		validation.add(validator);
	}

	/** Names the value in the messages ("UDP socket port: ..."). */
	public void setContext(String context) {
		validation.setContext(context);
	}

	public void setValidateOnFocusLoss(boolean validate) {
		// The earlier handler is removed first, so repeated calls never check twice per blur.
		if (blurCheck != null) {
			blurCheck.removeHandler();
			blurCheck = null;
		}
		if (validate) {
			// Leaving the box shows or clears the message; the refusal is not passed on.
			blurCheck = addBlurHandler(new BlurHandler() {
				@Override
				public void onBlur(BlurEvent event) {
					try {
						SmartTextBox.this.validate();
					} catch (InvalidInputException e) {
						// shown beside the box
					}
				}
			});
		}
	}

	/**
	 * Checks the current text untrimmed; each validator decides about spaces.
	 */
	public void validate() throws InvalidInputException {
		validation.validate(getText());
	}

	public void clearVadidationMessage() {
		validation.clear();
	}
}
