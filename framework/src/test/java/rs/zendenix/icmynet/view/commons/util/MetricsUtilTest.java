/*
 * Tests shortening numbers with unit prefixes: steps of 1000 by default, of 1024 with the byte
 * flag, e.g. 1536 / 1024 = 1.5 KB.
 */
package rs.zendenix.icmynet.view.commons.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MetricsUtilTest {

	@Test
	public void shortensWithPrefixes() {
		assertEquals("12.5 K", MetricsUtil.format(12500));
		assertEquals("-2 M", MetricsUtil.format(-2000000));
		assertEquals("950", MetricsUtil.format(950));
		assertEquals("1.5 KB", MetricsUtil.format(1536, true));
		assertEquals("900 B", new MetricsFormatter(true).format(900));
	}
}
