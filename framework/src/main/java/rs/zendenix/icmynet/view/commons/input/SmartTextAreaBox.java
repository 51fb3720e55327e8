package rs.zendenix.icmynet.view.commons.input;

import com.google.gwt.user.client.ui.TextArea;

import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;

/**
 * A text area that checks its text with validators, as {@link SmartTextBox} does.
 */
public class SmartTextAreaBox extends TextArea {

	/**
	 * There is no context setter, so its messages carry no prefix; it checks only when validate()
	 * is called.
	 */
	private final InputValidation validation = new InputValidation(this);

	public void addValidator(ValueValidator validator) {
		validation.add(validator);
	}

	public void validate() throws InvalidInputException {
		validation.validate(getText());
	}

	public void clearVadidationMessage() {
		validation.clear();
	}
}
