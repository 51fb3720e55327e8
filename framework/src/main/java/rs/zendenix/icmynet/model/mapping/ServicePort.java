package rs.zendenix.icmynet.model.mapping;

import java.io.Serializable;

/**
 * A port a service is known on.
 */
public class ServicePort implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A port number, 0 to 65535; null after the empty constructor.
	 */
	private Integer port;

	public ServicePort() {
	}

	public ServicePort(Integer port) {
		this.port = port;
	}

	public Integer getPort() {
		return port;
	}
}
