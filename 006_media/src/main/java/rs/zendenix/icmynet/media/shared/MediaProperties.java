/*
 * Serializable holder of numeric media settings with plain getters and setters and no checks on
 * the values; every field is 0 until set, and toString prints all six on one line.
 */
package rs.zendenix.icmynet.media.shared;

import java.io.Serializable;

public class MediaProperties implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int socket;
	private int interval;
	private int refresh;
	private int cleanup;
	private int days;
	/**
	 * The only fractional setting, so it is held as a double while the others are ints.
	 */
	private double gigabytes;
	
	public int getSocket() {
		return socket;
	}
	
	public void setSocket(int socket) {
		this.socket = socket;
	}
	
	public int getInterval() {
		return interval;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	public int getRefresh() {
		return refresh;
	}
	
	public void setRefresh(int refresh) {
		this.refresh = refresh;
	}
	
	public int getCleanup() {
		return cleanup;
	}
	
	public void setCleanup(int cleanup) {
		this.cleanup = cleanup;
	}
	
	public int getDays() {
		return days;
	}
	
	public void setDays(int days) {
		this.days = days;
	}
	
	public double getGigabytes() {
		return gigabytes;
	}
	
	public void setGigabytes(double gigabytes) {
		this.gigabytes = gigabytes;
	}
	
	@Override
	public String toString() {
		// For a fresh instance this gives "MediaProperties [socket: 0, interval: 0, refresh: 0,
		// cleanup: 0, days: 0, gigabytes: 0.0]".
		return "MediaProperties [socket: " + socket + ", interval: " + interval + ", refresh: " + refresh + ", cleanup: " + cleanup
		    + ", days: " + days + ", gigabytes: " + gigabytes + "]";
	}
	
}
