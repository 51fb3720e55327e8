/*
 * Tests filter criteria against flows kept as plain maps: a provider reads each field by key,
 * simple criteria test one field, composite ones join others, and an action set gives the outcome
 * of the first enabled match by ordering. It also checks address parsing and the text codec for
 * criterion trees.
 */
package rs.zendenix.icmynet.model.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.model.filter.CompositeCriterion.Operator;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;

public class FilterRulesTest {

	/**
	 * Looks the key up in the map; a missing field reads as null.
	 */
	private static final AbstractValueProvider<String, Map<String, Object>> PROVIDER = new AbstractValueProvider<String, Map<String, Object>>() {
		@Override
		public Object getValue(Map<String, Object> flow, String key) {
			return flow.get(key);
		}
	};

	private static Map<String, Object> flow(String srcIp, int dstPort) {
		Map<String, Object> flow = new HashMap<String, Object>();
		flow.put("SRC_IP", IPAddressFactory.createAddress(srcIp));
		flow.put("DST_PORT", dstPort);
		return flow;
	}

	/**
	 * The ordering decides which of several matching actions wins.
	 */
	private static FilterAction action(String outcome, int ordering, Criterion criterion) {
		FilterAction action = new FilterAction("", outcome, criterion);
		action.setOrdering(ordering);
		return action;
	}

	@Test
	public void outcomeIsFirstEnabledMatchElseDefault() {
		FilterActionSet set = new FilterActionSet("TEST", "DEFAULT");
		FilterAction disabled = action("A1", 1, new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", "80"));
		disabled.setDisabled(true);
		set.getActions().add(disabled);
		set.getActions().add(action("A2", 2, new CompositeCriterion(Operator.AND, new SimpleCriterion("SRC_IP", "ADDRESS_IN_SUBNET", "10.0.0.0/8"),
				new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", "443"))));
		set.getActions().add(action("A3", 3, new SimpleCriterion("DST_PORT", "NUMBER_LESS_THAN", "1024")));

		// Port 80: A1 matches but is disabled, A2 needs 443, so A3 (below 1024) wins.
		assertEquals("A3", set.getOutcome(flow("10.1.1.1", 80), PROVIDER));
		// Port 443 matches both A2 and A3; the lower ordering, A2, wins.
		assertEquals("A2", set.getOutcome(flow("10.1.1.1", 443), PROVIDER));
		// Port 8080 matches none, so the set's default outcome is returned.
		assertEquals("DEFAULT", set.getOutcome(flow("10.1.1.1", 8080), PROVIDER));
	}

	@Test
	public void compositeOperators() {
		Criterion yes = new SimpleCriterion("DST_PORT", "NUMBER_BETWEEN", "1");
		((SimpleCriterion) yes).setFieldParam2("100");
		// Port 80 lies between 1 and 100, so yes is true; no, greater than 100, is false.
		Criterion no = new SimpleCriterion("DST_PORT", "NUMBER_GREATER_THAN", "100");
		Map<String, Object> flow = flow("10.0.0.1", 80);

		assertFalse(new CompositeCriterion(Operator.AND, yes, no).eval(flow, PROVIDER));
		assertTrue(new CompositeCriterion(Operator.AND, yes, yes).eval(flow, PROVIDER));
		assertTrue(new CompositeCriterion(Operator.OR, no, yes).eval(flow, PROVIDER));
		assertFalse(new CompositeCriterion(Operator.OR, no, no).eval(flow, PROVIDER));
		// NAND is false only when both parts are true.
		assertTrue(new CompositeCriterion(Operator.NAND, yes, no).eval(flow, PROVIDER));
		assertFalse(new CompositeCriterion(Operator.NAND, yes, yes).eval(flow, PROVIDER));
		// A composite with no parts evaluates to false.
		assertFalse(new CompositeCriterion().eval(flow, PROVIDER));
	}

	@Test
	public void addressInSubnet() {
		Criterion v4 = new SimpleCriterion("SRC_IP", "ADDRESS_IN_SUBNET", "192.168.0.0/16");
		assertTrue(v4.eval(flow("192.168.7.1", 1), PROVIDER));
		assertFalse(v4.eval(flow("192.169.0.1", 1), PROVIDER));
		// An IPv6 address tested against an IPv4 subnet is a non-match, not an error.
		assertFalse(v4.eval(flow("::1", 1), PROVIDER));
		assertTrue(new SimpleCriterion("SRC_IP", "ADDRESS_IN_SUBNET", "2001:db8::/32").eval(flow("2001:db8:0:1::5", 1), PROVIDER));
	}

	@Test
	public void addressText() {
		// Addresses print in compressed lowercase form; an IPv4-mapped address prints in hex
		// groups.
		assertEquals("2001:db8::1", IPAddressFactory.createAddress("2001:0DB8:0:0:0:0:0:1").toString());
		assertEquals("::ffff:a00:1", IPAddressFactory.createAddress("::ffff:10.0.0.1").toString());
		// Surrounding spaces are trimmed and the prefix length is kept.
		assertEquals("10.0.0.0/8", IPAddressFactory.createAddress(" 10.0.0.0/8 ").toString());
		assertEquals(IPAddressFactory.createAddress("10.0.0.1"), IPAddressFactory.createAddress(new byte[] { 10, 0, 0, 1 }));
		assertTrue(IPAddressFactory.createAddress("10.0.0.2").compareTo(IPAddressFactory.createAddress("10.0.0.10")) < 0);
		// Octet over 255, three octets, two double colons, prefix over 32 and a five-digit group
		// must each throw IllegalArgumentException.
		for (String bad : new String[] { "256.1.1.1", "1.2.3", "1::2::3", "10.0.0.0/33", "12345::" }) {
			try {
				IPAddressFactory.createAddress(bad);
				fail(bad);
			} catch (IllegalArgumentException e) {
				// refused
			}
		}
	}

	@Test
	public void criterionTextRoundTrip() {
		SimpleCriterion quoted = new SimpleCriterion("NBAR", "STRING_EQUALS", "say \"hi\" \\o/");
		Criterion tree = new CompositeCriterion(Operator.OR, quoted, new CompositeCriterion(Operator.NAND));
		// Quotes, backslashes and an empty nested composite must survive encode then decode
		// unchanged.
		assertEquals(tree, CriterionCodec.decode(CriterionCodec.encode(tree)));
	}
}
