package rs.zendenix.icmynet.view.framework.client.service.exceptions;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Thrown when a command carries no valid session or its session lacks the needed permission.
 */
public class InsufficientPriviledgesException extends Exception implements IsSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Being checked and IsSerializable, it comes back to the client as itself, and ServiceResponse
	 * shows this text.
	 */
	public InsufficientPriviledgesException() {
		super("Insufficient privileges");
	}

	public InsufficientPriviledgesException(String message) {
		super(message);
	}
}
