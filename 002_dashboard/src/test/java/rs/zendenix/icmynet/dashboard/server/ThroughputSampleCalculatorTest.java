/*
 * Checks ThroughputSampleCalculator against worked numbers. 600 bytes over a duration of 1, which
 * the test expects as a dx of 60000 ms, give 600 × 8 / 60 = 80 bits per second, placed at the
 * start date. 600 packets over 5 give 600 / 300 = 2, which MINUS negates to -2.
 */
package rs.zendenix.icmynet.dashboard.server;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import rs.zendenix.icmynet.dashboard.server.dataloader.ThroughputSampleCalculator;
import rs.zendenix.icmynet.dashboard.shared.widget.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;

public class ThroughputSampleCalculatorTest {

	@Test
	public void volumeOverDurationBecomesRatePerSecondWithBytesAsBits() {
		ThroughputSampleCalculator calculator = new ThroughputSampleCalculator();
		Date start = new Date(0);
		XYSample bits = calculator.calculate(start, 600, 1, DataSeriesKind.PLUS, Content.BYTES);
		assertEquals(80, bits.getY(), 1e-9);
		assertEquals(60000, bits.getDx(), 0);
		assertEquals(start, bits.getX());
		assertEquals(-2.0, calculator.calculate(start, 600, 5, DataSeriesKind.MINUS, Content.PACKETS).getY(), 1e-9);
	}
}
