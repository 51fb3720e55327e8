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
 * A user's name for the conversations that meet a criterion (on {@link MediaFlowFieldKeys}), table
 * flow.media_application. Applications are tried in their ordering; the first that matches names
 * a new conversation. The criterion is stored as text ({@link CriterionCodec}). An id of 0 marks
 * an application not stored yet.
 */
@Entity
@Table(name = "media_application")
@NamedQuery(name = "MEDIAAPP.getAll", query = "SELECT a FROM MediaApplication a ORDER BY a.ordering, a.id")
public class MediaApplication extends CriterionEntity implements OrderableEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so an unstored application has id 0 rather than null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	private String name;

	@Column(length = 4000)
	private String description;

	/**
	 * The getAll query sorts by this and then by id, so equal orderings fall back to id.
	 */
	private int ordering;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	/** A copy with its own copy of the criterion and the same id. */
	public MediaApplication clone() {
		// Keeps the id, so the copy equals the original until either one changes.
		MediaApplication copy = new MediaApplication();
		copy.id = id;
		copy.name = name;
		copy.description = description;
		copy.ordering = ordering;
		copy.setCriterion(copyOfCriterion());
		return copy;
	}

	/** Equal when every value is equal. */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MediaApplication)) {
			return false;
		}
		MediaApplication other = (MediaApplication) obj;
		return id == other.id && same(name, other.name) && same(description, other.description) && ordering == other.ordering
				&& same(getCriterion(), other.getCriterion());
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id to 32 bits and mixes in the name; e.g. id 5 with no name gives 155.
		// Both are compared in equals, so equal applications share a hash.
		return (int) (id ^ (id >>> 32)) * 31 + (name == null ? 0 : name.hashCode());
	}
}
