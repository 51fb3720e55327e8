package rs.zendenix.icmynet.model.filter;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * An entity with a criterion, stored as text ({@link CriterionCodec}) in its column criterion.
 */
@MappedSuperclass
public abstract class CriterionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Lob
	@Column(name = "criterion")
	private String criterionText;

	@Transient
	private Criterion criterion;

	public Criterion getCriterion() {
		// Loading sets only the text, so the tree is decoded on first use and kept.
		if (criterion == null && criterionText != null) {
			criterion = CriterionCodec.decode(criterionText);
		}
		return criterion;
	}

	/** Also sets the stored text; a tree edited in place is stored by setting it again. */
	public void setCriterion(Criterion criterion) {
		this.criterion = criterion;
		// A null criterion stores a null text.
		this.criterionText = CriterionCodec.encode(criterion);
	}

	/** @return a copy of the criterion with a tree of its own */
	protected Criterion copyOfCriterion() {
		// The round trip through the codec gives a tree that shares no objects with this one; null
		// gives null.
		return CriterionCodec.decode(CriterionCodec.encode(getCriterion()));
	}

	protected static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
