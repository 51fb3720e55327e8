package rs.zendenix.icmynet.filter.client.validation;

import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.model.filter.Validateable;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;

/**
 * A check of the conditions on the fields it names: the subclass picks the values to check and
 * passes each to validateValue, which applies the rule's value validators.
 */
public abstract class Rule {

	private final ValueValidator[] validators;

	private final String[] fieldKeys;

	public Rule(ValueValidator[] validators, String... fieldKeys) {
		this.validators = validators;
		this.fieldKeys = fieldKeys;
	}

	/**
	 * RuleValidator calls this only for conditions whose field appliesTo accepts.
	 */
	public abstract boolean validate(Validateable validateable) throws ValidationException;

	protected void validateValue(String value) throws ValidationException {
		// Validators run in order and the first error stops the check, so only that message is
		// thrown.
		for (ValueValidator validator : validators) {
			String error = validator.validate(value);
			if (error != null) {
				throw new ValidationException(error);
			}
		}
	}

	public boolean appliesTo(String fieldKey) {
		// This is an exact, case-sensitive match. A rule with no keys applies to nothing, and a
		// null field key never matches.
		for (String key : fieldKeys) {
			if (key.equals(fieldKey)) {
				return true;
			}
		}
		return false;
	}
}
