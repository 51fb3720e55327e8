package rs.zendenix.icmynet.view.chart.axis.scale;

import com.github.gwtd3.api.D3;
import com.github.gwtd3.api.scales.ContinuousQuantitativeScale;

/**
 * A time scale: ticks fall on round minutes, hours or days.
 */
public class DateTickScale extends TickScale {

	@Override
	public ContinuousQuantitativeScale<?> createScale() {
		// Its domain is set in milliseconds, the same as the x values of XYSample.
		return D3.time().scale();
	}
}
