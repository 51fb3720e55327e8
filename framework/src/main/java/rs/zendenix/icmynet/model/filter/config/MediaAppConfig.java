/*
 * Lists the fields that media application criteria can test, each with its display name and the
 * comparison tags it allows. It also adds the address range test, the named port and protocol
 * groups, and a text field for the NBAR application.
 */
package rs.zendenix.icmynet.model.filter.config;

import rs.zendenix.icmynet.model.filter.CriterionField;
import rs.zendenix.icmynet.model.filter.operation.comparison.AddressComparison;
import rs.zendenix.icmynet.model.filter.operation.comparison.NumberComparison;
import rs.zendenix.icmynet.model.filter.operation.comparison.StringComparison;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.PortIs;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.ProtocolIs;

/**
 * The fields that media application criteria test, keyed as the media conversation value
 * provider answers them; ports and protocol also take the named groups of {@link PortIs} and
 * {@link ProtocolIs}.
 */
public class MediaAppConfig {

	public CriterionField[] getFilterFields() {
		// Built anew on each call, so fields from one call share these arrays but separate calls
		// do not.
		String[] addressOperations = { AddressComparison.EQUALS, AddressComparison.NOT_EQUAL, AddressComparison.IN_SUBNET,
				AddressComparison.IN_RANGE };
		// PORT_IS comes first; its single parameter may be a group name or a plain port number.
		String[] portOperations = { PortIs.TAG, NumberComparison.EQUALS, NumberComparison.NOT_EQUAL, NumberComparison.BETWEEN };
		// Protocols allow no range test, only PROTOCOL_IS and number equality or inequality.
		String[] protocolOperations = { ProtocolIs.TAG, NumberComparison.EQUALS, NumberComparison.NOT_EQUAL };
		// DSCP reuses FilterConfig's number list, so it alone offers less-than and greater-than.
		// NBAR uses the case-sensitive string comparisons.
		return new CriterionField[] {
				new CriterionField("SRC_IP", "Source address", addressOperations),
				new CriterionField("SRC_PORT", "Source port", portOperations),
				new CriterionField("DST_IP", "Destination address", addressOperations),
				new CriterionField("DST_PORT", "Destination port", portOperations),
				new CriterionField("PROT", "Protocol", protocolOperations),
				new CriterionField("DSCP", "DSCP", FilterConfig.NUMBER_OPERATIONS),
				new CriterionField("NBAR", "NBAR application", new String[] { StringComparison.EQUALS, StringComparison.NOT_EQUAL }) };
	}
}
