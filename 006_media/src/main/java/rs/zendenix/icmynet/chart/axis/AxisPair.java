package rs.zendenix.icmynet.chart.axis;

/** An x axis and a y axis drawn together; pairs are stacked by the origins of their y axes. */
public class AxisPair {

	/**
	 * The first pair's x axis sets the range that dragging can clip.
	 */
	private AbstractAxis x;
	private AbstractAxis y;

	public AxisPair(AbstractAxis x, AbstractAxis y) {
		this.x = x;
		this.y = y;
	}

	public AbstractAxis getX() {
		return x;
	}

	public AbstractAxis getY() {
		return y;
	}
}
