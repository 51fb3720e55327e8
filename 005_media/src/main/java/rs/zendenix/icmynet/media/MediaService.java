package rs.zendenix.icmynet.media;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.flow.collector.Collector;
import rs.zendenix.icmynet.flow.collector.cisco.FlexibleNetFlowHandler;
import rs.zendenix.icmynet.flow.collector.storage.QueueStorage;

/**
 * @category Synchronizes periodical collection and processing of Media data with the main
 *           service loop and collectors
 */
public class MediaService {
	private Logger logger = Logger.getLogger(MediaService.class);
	private static MediaService instance;
	private ScheduledExecutorService scheduler;
	private Collector collector;
	private MediaCollector service;
	private int port = 2055;
	private int interval = 60;
	private int refresh = 3;
	private int maxExporters = 1;
	private int countToRefresh = 0;

	private MediaService() {
	}

	public static MediaService get() {
		// Lazy creation without synchronization; it is meant to be called from one thread.
		return instance == null ? instance = new MediaService() : instance;
	}

	public int getServicePort() {
		return this.port;
	}

	/**
	 * Sets the port on which flows will be collected
	 * 
	 * @param port
	 */
	public void setServicePort(int port) {
		this.port = port;
	}

	/**
	 * Returns the flow measurement interval in seconds
	 * 
	 * @return
	 */
	public int getMeasurementInterval() {
		return this.interval;
	}

	/**
	 * Sets flow measurement interval time and propagates to collector service
	 * 
	 * @param interval
	 */
	public void setMeasurementInterval(int interval) {
		this.interval = interval;
		if (service != null) {
			service.setInterval(interval);
		}
	}

	public int getRefreshTime() {
		return this.refresh;
	}

	public void setRefreshTime(int refresh) {
		this.refresh = refresh;
	}

	public Collector getFlowCollector() {
		return this.collector;
	}

	public MediaCollector getMediaCollector() {
		return this.service;
	}

	public int getMaximumExporters() {
		return maxExporters;
	}

	public void setMaximumExporters(int exporters) {
		this.maxExporters = exporters;
		if (service != null) {
			service.setMaximumExporters(exporters);
		}
	}

	public boolean startService() {
		try {
			if (collector != null && service != null) {
				return true;
			} else {
				QueueStorage queue = new QueueStorage();
				FlexibleNetFlowHandler handler = new FlexibleNetFlowHandler();
				// The licensed exporter limit is applied by the media collector, which follows
				// setMaximumExporters; the NetFlow handler takes every exporter.
				handler.setFlowLimit(3000);
				handler.setExporterLimit(-1);
				collector = new Collector(handler, queue);
				collector.setPort(this.port);
				service = new MediaCollector(queue);
				service.setInterval(this.interval);
				service.setMaximumExporters(this.maxExporters);
				collector.start();
				service.start();
				// Runs every minute whatever the measurement interval is, commits the open batch
				// and reloads conditions every refresh runs.
				Runnable periodical = new Runnable() {
					@Override
					public void run() {
						Date now = new Date(System.currentTimeMillis());
						countToRefresh++;
						collector.resetCounters();
						service.trigger(now); // commit transaction
						// Threshold test: a refresh value of zero or less never triggers a reload,
						// since it is excluded explicitly.
						if (refresh > 0 && countToRefresh >= refresh) {
							service.refresh();
							countToRefresh = 0;
						}
					}
				};
				scheduler = Executors.newSingleThreadScheduledExecutor();
				scheduler.scheduleAtFixedRate(periodical, 1, 1, TimeUnit.MINUTES);
				return true;
			}
		} catch (Exception e) {
			logger.error("Could not start Media service", e);
			return false;
		}
	}

	public boolean stopService() {
		try {
			if (collector == null && service == null) {
				return true;
			} else {
				// Only the collector is interrupted; the media thread stops after its current
				// queue wait returns and then writes its open conversations in a final commit.
				collector.setRunning(false);
				collector.interrupt();
				service.setRunning(false);
				collector = null;
				service = null;
				scheduler.shutdown();
				scheduler = null;
				// Only a request to the JVM; stopService returns without waiting for either thread
				// to end.
				System.gc();
				return true;
			}
		} catch (Exception e) {
			logger.error("Could not stop Media service", e);
			return false;
		}
	}
}
