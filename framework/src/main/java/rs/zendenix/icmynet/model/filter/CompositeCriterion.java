/*
 * A criterion that combines sub-criteria and evaluates them in list order, stopping as soon as the
 * result is known. equals and hashCode compare the operator and the ordered list, so the same
 * children in another order count as a different criterion. toString joins the children with the
 * operator's name and puts brackets only around nested composites that have more than one child.
 */
package rs.zendenix.icmynet.model.filter;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;

/**
 * Sub-criteria joined by AND (all hold), OR (one holds) or NAND (not all hold). Without
 * sub-criteria it holds for nothing.
 */
public class CompositeCriterion extends Criterion {

	private static final long serialVersionUID = 1L;

	public enum Operator {
		AND, OR, NAND
	}

	private Operator op = Operator.AND;

	private List<Criterion> criterions = new ArrayList<Criterion>();

	public CompositeCriterion() {
	}

	public CompositeCriterion(Operator op, Criterion... criterions) {
		this.op = op;
		for (Criterion criterion : criterions) {
			this.criterions.add(criterion);
		}
	}

	@Override
	public <T> boolean eval(T object, AbstractValueProvider<String, T> provider) {
		// An empty list gives false for every operator, NAND included.
		if (criterions.isEmpty()) {
			return false;
		}
		for (Criterion criterion : criterions) {
			boolean holds = criterion.eval(object, provider);
			// OR returns true at the first child that holds. For example, children false and true
			// return true at the second child.
			if (op == Operator.OR && holds) {
				return true;
			}
			// AND and NAND stop at the first child that fails: AND returns false and NAND returns
			// true. For example, NAND over true and false returns true at the second child.
			if (op != Operator.OR && !holds) {
				return op == Operator.NAND;
			}
		}
		// The loop ends only when no early return fired. For AND every child held, giving true;
		// for NAND every child held, giving false; for OR none held, giving false.
		return op == Operator.AND;
	}

	public Operator getOp() {
		return op;
	}

	public void setOp(Operator op) {
		this.op = op;
	}

	public List<Criterion> getCriterions() {
		return criterions;
	}

	public void addCriterion(Criterion criterion) {
		criterions.add(criterion);
	}

	public boolean hasSubCriterions() {
		return !criterions.isEmpty();
	}

	@Override
	public boolean equals(Object obj) {
		// List equality is order-sensitive, so AND(a,b) does not equal AND(b,a).
		return obj instanceof CompositeCriterion && op == ((CompositeCriterion) obj).op
				&& criterions.equals(((CompositeCriterion) obj).criterions);
	}

	@Override
	public int hashCode() {
		return op.hashCode() * 31 + criterions.hashCode();
	}

	/** The sub-criteria joined by " AND ", " OR " or " NAND "; nested composites in brackets. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Criterion criterion : criterions) {
			if (text.length() > 0) {
				text.append(' ').append(op.name()).append(' ');
			}
			// A nested composite with one child prints without brackets, since it reads the same
			// either way.
			boolean nested = criterion instanceof CompositeCriterion && ((CompositeCriterion) criterion).criterions.size() > 1;
			text.append(nested ? "(" : "").append(criterion).append(nested ? ")" : "");
		}
		return text.toString();
	}
}
