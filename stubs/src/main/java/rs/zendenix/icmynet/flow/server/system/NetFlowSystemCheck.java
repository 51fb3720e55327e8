/*
 * Stand-in for the flow module's system check, which is not part of this program: there is no
 * NetFlow archive or database here to check, so it reports nothing.
 */
package rs.zendenix.icmynet.flow.server.system;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.server.system.SystemStatusMessages;

public final class NetFlowSystemCheck {

	private NetFlowSystemCheck() {
	}

	public static SystemStatusMessages getArchiveStatusMessages() {
		return null;
	}

	public static SystemStatusMessages getDatabaseStatusMessages() {
		return null;
	}

	public static String getDatabasePerformanseMessage(Date from, Date to) {
		return null;
	}
}
