/*
 * Lists the seven fields that media flow filter actions can test. Each field pairs an identifier
 * with the name shown to the user and the comparison tags offered for it. Address fields get
 * equality and subnet tests, and numeric fields get the number comparisons.
 */
package rs.zendenix.icmynet.model.filter.config;

import rs.zendenix.icmynet.model.filter.CriterionField;
import rs.zendenix.icmynet.model.filter.Field;
import rs.zendenix.icmynet.model.filter.operation.comparison.AddressComparison;
import rs.zendenix.icmynet.model.filter.operation.comparison.NumberComparison;

/**
 * The fields that the filter actions of media flows (service "MEDIA") test, keyed as the media
 * flow value provider answers them.
 */
public class FilterConfig {

	/**
	 * Package-private so that MediaAppConfig can reuse them. getOperations hands out these arrays
	 * directly, so changing one alters every field that uses it.
	 */
	static final String[] ADDRESS_OPERATIONS = { AddressComparison.EQUALS, AddressComparison.NOT_EQUAL, AddressComparison.IN_SUBNET };

	static final String[] NUMBER_OPERATIONS = { NumberComparison.EQUALS, NumberComparison.NOT_EQUAL, NumberComparison.LESS_THAN,
			NumberComparison.GREATER_THAN, NumberComparison.BETWEEN };

	/**
	 * Builds new Field objects on each call.
	 */
	public Field[] getFilterFields() {
		return new Field[] {
				new CriterionField("SRC_IP", "Source address", ADDRESS_OPERATIONS),
				new CriterionField("SRC_PORT", "Source port", NUMBER_OPERATIONS),
				new CriterionField("DST_IP", "Destination address", ADDRESS_OPERATIONS),
				new CriterionField("DST_PORT", "Destination port", NUMBER_OPERATIONS),
				new CriterionField("PROT", "Protocol", NUMBER_OPERATIONS),
				new CriterionField("EXP_IP", "Exporter address", ADDRESS_OPERATIONS),
				new CriterionField("DSCP", "DSCP", NUMBER_OPERATIONS) };
	}
}
