package rs.zendenix.icmynet.model.filter.operation.comparison.net;

/**
 * A protocol field equal to a protocol number or in a named group of protocols.
 */
public class ProtocolIs extends MappedNumberComparison {

	public static final String TAG = "PROTOCOL_IS";

	private static ProtocolIs instance;

	private ProtocolIs() {
		super(TAG);
	}

	/**
	 * Comparison builds its registry with this, so groups set on it reach the registered
	 * comparison.
	 */
	public static ProtocolIs get() {
		if (instance == null) {
			instance = new ProtocolIs();
		}
		return instance;
	}

	@Override
	public String getDisplayName() {
		return "is";
	}
}
