/*
 * Walks a criterion tree depth-first and runs each registered rule whose fields include a leaf's
 * field name. The first ValidationException ends the walk, so later conditions go unchecked. Rules
 * are added with the chaining methods before validate is called.
 */
package rs.zendenix.icmynet.filter.client.validation;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.Validateable;

/**
 * The rules of a filter builder: each condition of a criterion is checked by every rule that
 * names its field.
 */
public class RuleValidator {

	private final List<Rule> rules = new ArrayList<Rule>();

	public RuleValidator addRule(Rule rule) {
		rules.add(rule);
		return this;
	}

	public RuleValidator addRules(List<Rule> rules) {
		this.rules.addAll(rules);
		return this;
	}

	public void validate(Criterion criterion) throws ValidationException {
		if (criterion instanceof CompositeCriterion) {
			for (Criterion child : ((CompositeCriterion) criterion).getCriterions()) {
				validate(child);
			}
		} else if (criterion instanceof Validateable) {
			// Rules run in the order they were added, and a rule added twice runs twice.
			for (Rule rule : rules) {
				if (rule.appliesTo(((Validateable) criterion).getFieldName())) {
					rule.validate((Validateable) criterion);
				}
			}
		}
	}
}
