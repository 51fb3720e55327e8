package rs.zendenix.icmynet.model.filter.operation.comparison.net;

/**
 * A port field equal to a port number or in a named group of ports.
 */
public class PortIs extends MappedNumberComparison {

	public static final String TAG = "PORT_IS";

	private static PortIs instance;

	private PortIs() {
		super(TAG);
	}

	/**
	 * Comparison builds its registry with this, so groups set on it reach the registered
	 * comparison.
	 */
	public static PortIs get() {
		if (instance == null) {
			instance = new PortIs();
		}
		return instance;
	}

	@Override
	public String getDisplayName() {
		return "is";
	}
}
