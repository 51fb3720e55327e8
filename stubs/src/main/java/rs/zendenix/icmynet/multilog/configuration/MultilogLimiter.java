/*
 * Part of the stand-in for the multilog (syslog and SNMP trap) module, which is not part of this
 * program: the limits its collectors would ask for.
 */
package rs.zendenix.icmynet.multilog.configuration;

public interface MultilogLimiter {

	void refreshLimits();

	Integer getAllowedExporters();
}
