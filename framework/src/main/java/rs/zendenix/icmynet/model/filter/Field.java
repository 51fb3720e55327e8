package rs.zendenix.icmynet.model.filter;

/**
 * A field that criteria can test: its identifier (the key value providers answer to) and the
 * name shown to the user.
 */
public class Field {

	/**
	 * Matches SimpleCriterion field names, which value providers take as keys.
	 */
	private String identifier;

	private String displayName;

	public Field(String identifier, String displayName) {
		this.identifier = identifier;
		this.displayName = displayName;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getDisplayName() {
		return displayName;
	}
}
