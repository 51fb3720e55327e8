package rs.zendenix.icmynet.manager.errors;

/**
 * A refusal whose message is meant for the user, who sees it as it is.
 */
public class ReadableException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is shown unchanged, so it should read as a sentence.
	 */
	public ReadableException(String message) {
		super(message);
	}
}
