package rs.zendenix.icmynet.view.commons.util;

/**
 * {@link MetricsUtil#format(double, boolean)} with the byte choice made once.
 */
public class MetricsFormatter {

	private final boolean bytes;

	public MetricsFormatter(boolean bytes) {
		this.bytes = bytes;
	}

	/**
	 * The long is widened to double, which is exact up to 2^53.
	 */
	public String format(long value) {
		return MetricsUtil.format(value, bytes);
	}
}
