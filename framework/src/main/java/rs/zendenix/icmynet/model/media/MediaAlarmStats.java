/*
 * A persisted counter of the alarms of one level raised by a conversation.
 * MediaConversation.alarmTriggered creates one per level and calls the package-private increase.
 */
package rs.zendenix.icmynet.model.media;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * How many alarms of one level a conversation raised (table flow.media_alarm_stats).
 */
@Entity
@Table(name = "media_alarm_stats")
public class MediaAlarmStats implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "level")
	private Integer level;

	@Column(name = "count")
	private Integer count;

	public MediaAlarmStats() {
	}

	/**
	 * Starts the count at 0 so that increase has a number to add to; the no-argument constructor
	 * leaves count null until the persistence provider loads a row.
	 */
	public MediaAlarmStats(int level) {
		this.level = level;
		this.count = 0;
	}

	public Integer getLevel() {
		return level;
	}

	public Integer getCount() {
		return count;
	}

	/**
	 * Package-private, so only code in this package, such as MediaConversation.alarmTriggered, can
	 * change the count. It needs count to be set, as the int constructor or a loaded row sets it.
	 */
	void increase() {
		count = count + 1;
	}
}
