package rs.zendenix.icmynet.model.media;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import rs.zendenix.icmynet.model.filter.CriterionCodec;
import rs.zendenix.icmynet.model.filter.CriterionEntity;

/**
 * A threshold on media samples (table flow.media_alarm): while a sample of a conversation meets
 * the criterion (on {@link MediaThresholdFieldKeys}), an event of the level (syslog severity) with
 * the message is open. The criterion is stored as text ({@link CriterionCodec}). A new alarm has
 * no id.
 */
@Entity
@Table(name = "media_alarm")
@NamedQuery(name = "MEDIAALARM.getAll", query = "SELECT a FROM MediaAlarm a ORDER BY a.id")
public class MediaAlarm extends CriterionEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the alarm is stored.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	/**
	 * A syslog severity, where a lower number is more severe.
	 */
	private Integer level;

	@Column(length = 4000)
	private String message;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** A copy with its own copy of the criterion and the same id. */
	public MediaAlarm clone() {
		// The id is kept, so the copy equals the original until either one changes. Its own
		// criterion lets the copy be edited without touching this alarm.
		MediaAlarm copy = new MediaAlarm();
		copy.id = id;
		copy.name = name;
		copy.level = level;
		copy.message = message;
		copy.setCriterion(copyOfCriterion());
		return copy;
	}

	/** Equal when every value is equal. */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MediaAlarm)) {
			return false;
		}
		MediaAlarm other = (MediaAlarm) obj;
		return same(id, other.id) && same(name, other.name) && same(level, other.level) && same(message, other.message)
				&& same(getCriterion(), other.getCriterion());
	}

	@Override
	public int hashCode() {
		// Uses only the name, which equals also compares, so equal alarms always share a hash.
		return name == null ? 0 : name.hashCode();
	}
}
