package rs.zendenix.icmynet.model.filter;

/**
 * A part of a criterion that validation rules check; a rule applies to the field it names.
 */
public interface Validateable {

	/**
	 * SimpleCriterion answers with the field its comparison tests.
	 */
	String getFieldName();
}
