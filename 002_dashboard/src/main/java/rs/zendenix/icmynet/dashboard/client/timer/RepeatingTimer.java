/*
 * Runs a job on GWT's scheduler with a fixed delay, first one interval after scheduling, until
 * paused. Pausing only clears a flag: the scheduled command sees it on its next tick, skips the
 * job and retires.
 */
package rs.zendenix.icmynet.dashboard.client.timer;

import com.google.gwt.core.client.Scheduler;

public class RepeatingTimer {
	
	private boolean timerActive;
	private final int refreshInterval;
	private final RepeatingJob job;
	/**
	 * Count of scheduled commands still live; it drops when one retires.
	 */
	protected int activeCommands;
	
	public RepeatingTimer(int refreshInterval, boolean timerActive, RepeatingJob job){
		this.job = job;
		this.refreshInterval = refreshInterval;
		this.timerActive = timerActive;
		if (timerActive){
			schedule();
		}
	}
	
	public RepeatingTimer(int refreshInterval, RepeatingJob job){
		this(refreshInterval, true, job);
	}
	
	public void startTimer(){
		if (timerActive){
			return;
		}
		timerActive = true;
		// A paused command that has not ticked yet is still live and carries on once the flag is
		// back on, so a new one is scheduled only when none remains.
		if (activeCommands == 0){
			schedule();
		}
	}
	
	private void schedule() {
		activeCommands++;
		Scheduler.get().scheduleFixedDelay(
				new Scheduler.RepeatingCommand() {
					public boolean execute() {
						if (isActive()){
							job.doJob();
						}
						if (!invokeAgain()){
							activeCommands--;
							return false;
						}
						return true;
					}
					
					private boolean isActive() {
						return timerActive;
					}

					private boolean invokeAgain() {
						return timerActive;
					}
				}, refreshInterval);
	}

	public void pauseTimer(){
		timerActive = false;
	}
	
	public static interface RepeatingJob {
		public void doJob();
	}
}
