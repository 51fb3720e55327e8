package rs.zendenix.icmynet.filter.client;

/**
 * A criterion that a validation rule refuses; the message says why.
 */
public class ValidationException extends Exception {

	/**
	 * Exception is Serializable; this fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
