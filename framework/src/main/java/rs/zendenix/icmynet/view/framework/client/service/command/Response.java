package rs.zendenix.icmynet.view.framework.client.service.command;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Result of a {@link Command}; subclasses carry the command's data.
 */
public abstract class Response implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * False unless the handler sets it.
	 */
	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
