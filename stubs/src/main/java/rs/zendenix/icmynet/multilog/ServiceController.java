/*
 * Stand-in for the multilog (syslog and SNMP trap) collection service, which is not part of this
 * program: it only logs what it is asked to do.
 */
package rs.zendenix.icmynet.multilog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.multilog.configuration.MultilogLimiter;

public class ServiceController {

	private static final Logger logger = LogManager.getLogger(ServiceController.class);

	private static final ServiceController instance = new ServiceController();

	public static ServiceController get() {
		return instance;
	}

	public void setLimiter(MultilogLimiter limiter) {
		logger.info("Multilog limiter " + (limiter == null ? "cleared" : "set") + " (stand-in)");
	}

	public void startBoth() {
		logger.info("Syslog and trap collectors start asked (stand-in: nothing is collected)");
	}

	public void stopBoth() {
		logger.info("Syslog and trap collectors stop asked (stand-in)");
	}
}
