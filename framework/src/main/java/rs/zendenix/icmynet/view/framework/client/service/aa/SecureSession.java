package rs.zendenix.icmynet.view.framework.client.service.aa;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;

/**
 * A signed-in user's session for one module, issued by the server at sign-in.
 */
public class SecureSession implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Random UUID text. SessionStore finds its entry only by id and module together.
	 */
	private String id;

	private String module;

	/**
	 * For the screens only. The server checks the level it stored at sign-in, not this copy.
	 */
	private SecurityLevel level;

	public SecureSession() {
	}

	public SecureSession(String id, String module, SecurityLevel level) {
		this.id = id;
		this.module = module;
		this.level = level;
	}

	public String getId() {
		return id;
	}

	public String getModule() {
		return module;
	}

	/** @return the user's level on the module, as the server issued it */
	public SecurityLevel getLevel() {
		return level;
	}
}
