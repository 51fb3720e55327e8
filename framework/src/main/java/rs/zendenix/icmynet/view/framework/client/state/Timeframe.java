package rs.zendenix.icmynet.view.framework.client.state;

import java.io.Serializable;
import java.util.Date;

/**
 * The period the user looks at: from start to end.
 */
public class Timeframe implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date start;

	private Date end;

	/**
	 * For serialization; start and end stay null.
	 */
	public Timeframe() {
	}

	/** The window that ends now. */
	public Timeframe(Timewindow window) {
		// LAST_HOUR at 12:00 gives 11:00 to 12:00. The two Date calls can differ by a millisecond
		// or so.
		this(new Date(new Date().getTime() - window.getLength()), new Date());
	}

	public Timeframe(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}
}
