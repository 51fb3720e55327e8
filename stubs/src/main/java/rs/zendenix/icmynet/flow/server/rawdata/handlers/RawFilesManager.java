/*
 * Stand-in for the flow module's raw NetFlow file manager, which is not part of this program: it
 * only logs.
 */
package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RawFilesManager {

	private static final Logger logger = LogManager.getLogger(RawFilesManager.class);

	private static final RawFilesManager instance = new RawFilesManager();

	public static RawFilesManager get() {
		return instance;
	}

	public void startTimer() {
		logger.info("Raw files timer start asked (stand-in)");
	}

	public void stopTimer() {
		logger.info("Raw files timer stop asked (stand-in)");
	}
}
