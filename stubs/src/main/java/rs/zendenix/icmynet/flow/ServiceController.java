/*
 * Stand-in for the NetFlow collection service of the flow module, which is not part of this
 * program: it only logs what it is asked to do.
 */
package rs.zendenix.icmynet.flow;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.collector.CollectionLimiter;

public class ServiceController {

	private static final Logger logger = LogManager.getLogger(ServiceController.class);

	private static final ServiceController instance = new ServiceController();

	public static ServiceController get() {
		return instance;
	}

	public void setCollectionLimiter(CollectionLimiter limiter) {
		logger.info("NetFlow collection limiter " + (limiter == null ? "cleared" : "set") + " (stand-in)");
	}

	public void startService(Integer exporterLimit, Long flowLimit) {
		logger.info("NetFlow service start asked, exporters " + exporterLimit + ", flows/min " + flowLimit + " (stand-in: nothing is collected)");
	}

	public void stopService() {
		logger.info("NetFlow service stop asked (stand-in)");
	}
}
