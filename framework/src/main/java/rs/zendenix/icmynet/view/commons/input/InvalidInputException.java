package rs.zendenix.icmynet.view.commons.input;

/**
 * A value entered by the user that its validators refuse; the message says why.
 */
public class InvalidInputException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is the text shown beside the box, context included.
	 */
	public InvalidInputException(String message) {
		super(message);
	}
}
