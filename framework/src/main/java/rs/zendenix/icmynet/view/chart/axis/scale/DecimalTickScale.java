package rs.zendenix.icmynet.view.chart.axis.scale;

import com.github.gwtd3.api.D3;
import com.github.gwtd3.api.scales.ContinuousQuantitativeScale;

/**
 * A linear scale: ticks fall on round numbers.
 */
public class DecimalTickScale extends TickScale {

	@Override
	public ContinuousQuantitativeScale<?> createScale() {
		// Used for value axes. Its domain is what the chart computes.
		return D3.scale.linear();
	}
}
