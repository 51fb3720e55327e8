package rs.zendenix.icmynet.media.shared.conversation;

import java.io.Serializable;

/**
 * A threshold line of an alarm on the chart of one media flow type (MediaFlowType.type()), drawn
 * in the colour of the alarm's level.
 */
public class ValueThreshold implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A MediaFlowType.type() code; the test reads thresholds grouped by it.
	 */
	private Short type;
	/**
	 * In the same terms as the criterion: 5000 for JITTER > 5000.
	 */
	private Double value;
	private String color;

	public Short getType() {
		return type;
	}

	public void setType(Short type) {
		this.type = type;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
