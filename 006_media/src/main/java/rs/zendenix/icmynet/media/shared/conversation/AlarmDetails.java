package rs.zendenix.icmynet.media.shared.conversation;

import java.io.Serializable;

/**
 * One alarm raised on a conversation: its name, level, condition as text and how many events it
 * raised.
 */
public class AlarmDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * The criterion as text, e.g. "JITTER > 5000 OR PKTS_LOST > 3". The test expects "-" for an
	 * alarm no longer configured.
	 */
	private String condition;
	/**
	 * Boxed, so a level can be absent; count defaults to 0.
	 */
	private Integer level;
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
