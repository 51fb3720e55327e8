package rs.zendenix.icmynet.view.chart.axis.scale;

import com.github.gwtd3.api.scales.ContinuousQuantitativeScale;

/**
 * Maps an axis' values to pixels and chooses its ticks (a d3 scale).
 */
public abstract class TickScale {

	/**
	 * Called on every drawing, so each drawing gets a fresh scale.
	 */
	public abstract ContinuousQuantitativeScale<?> createScale();
}
