package rs.zendenix.icmynet.view.framework.client.service.aa;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A signed-in user's session for one module, issued by the server at sign-in.
 */
public class SecureSession implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String module;

	public SecureSession() {
	}

	public SecureSession(String id, String module) {
		this.id = id;
		this.module = module;
	}

	public String getId() {
		return id;
	}

	public String getModule() {
		return module;
	}
}
