/*
 * Starts a repeating job aligned to clock boundaries. start() schedules a one-shot command that
 * fires at the next multiple of timeRoundnessMillis plus the offset. If still active, it runs the
 * job once and then hands over to a RepeatingTimer using the refresh interval. pause() stops that
 * repeating timer, and a one-shot that fires after a pause does nothing.
 */
package rs.zendenix.icmynet.dashboard.client.timer;

import com.google.gwt.core.client.Scheduler;

import java.util.Date;

import rs.zendenix.icmynet.utility.shared.DateUtils;

public class RoundPeriodTimer {
	
	private RepeatingTimer timer;
	private boolean active = false;
	/**
	 * Pending one-shot commands; any that fires while others are still pending drops out without
	 * running the job.
	 */
	private int activeTimers = 0;
	
	private final int refreshIntervalInMillis;
	private final RepeatingTimer.RepeatingJob job;
	private final int timeRoundnessMillis;
	private final int offsetInMillis;
	
	public RoundPeriodTimer(int refreshIntervalInMillis, int timeRoundnessMillis, int offsetInMillis, RepeatingTimer.RepeatingJob job){
		this.refreshIntervalInMillis = refreshIntervalInMillis;
		this.timeRoundnessMillis = timeRoundnessMillis;
		this.offsetInMillis = offsetInMillis;
		this.job = job;
	}
	
	public void createTimer() {
		activeTimers++;
		Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
			@Override
			public boolean execute() {
				// a newer pending timer exists, so this one is discarded
				if (activeTimers > 1) {
					activeTimers--;
					return false;
				}
				activeTimers--;
				if (active) {
					job.doJob();
					timer = new RepeatingTimer(refreshIntervalInMillis, job);
				}
				return false;
			}

		}, getTimeUntilNextRoundPeriod(timeRoundnessMillis, offsetInMillis));
	}

	/**
	 * Example: if ceilDate takes 12:03:20 to 12:05:00 with a five-minute period, the delay is
	 * 100000 ms plus the offset.
	 */
	private int getTimeUntilNextRoundPeriod(int period, int offset) {
		Date now = new Date();
		long nextAggregationTime = DateUtils.ceilDate(now, period).getTime();
		long toRet = nextAggregationTime - now.getTime() + offset;
		return (int)toRet;
	}
	
	public void start(){
		if (!active) {
			createTimer();
			active = true;
		}
	}

	public void pause() {
		if (active && timer != null) {
			timer.pauseTimer();
			timer = null;
		}
		active = false;
	}
}
