package rs.zendenix.icmynet.filter.client;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;

import rs.zendenix.icmynet.filter.client.validation.RuleValidator;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.CriterionField;
import rs.zendenix.icmynet.model.filter.Field;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.panel.events.LayoutUpdateEvent;

/**
 * Edits a criterion tree in place. A group (CompositeCriterion) shows its operator (AND, OR, NAND),
 * its conditions and sub-groups and buttons that add a condition or a group; a condition
 * (SimpleCriterion) shows its field, its comparison (those the field offers) and the one or two
 * values the comparison takes. Each change is written into the loaded tree at once, and the shown
 * values are written again before each check. The rules of getValidator check the conditions of
 * the fields they name; a refusal is shown under the tree. A change of the number of rows fires a
 * LayoutUpdateEvent on getEventBus.
 */
public class FilterBuilder extends Composite {

	private final Field[] fields;

	private final FlowPanel tree = new FlowPanel();

	private final Label message = new Label();

	private final EventBus eventBus = new SimpleEventBus();

	private final RuleValidator validator = new RuleValidator();

	private final List<Condition> conditions = new ArrayList<Condition>();

	private CompositeCriterion root;

	private int opcodeWidth;

	public FilterBuilder(String title, Field[] fields) {
		this.fields = fields;
		FlowPanel panel = new FlowPanel();
		Label heading = new Label(title);
		heading.getElement().getStyle().setProperty("fontWeight", "bold");
		panel.add(heading);
		panel.add(tree);
		message.getElement().getStyle().setColor("#cc0000");
		panel.add(message);
		initWidget(panel);
		// Starts with an empty group, so root is never null.
		load(null);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public RuleValidator getValidator() {
		return validator;
	}

	/** The width of the comparison lists, in pixels. */
	public void setOpcodeSelectFieldWidth(int width) {
		opcodeWidth = width;
	}

	/** Shows the criterion for editing; null starts an empty one. */
	public void load(CompositeCriterion criterion) {
		// The given tree itself is edited, not a copy.
		root = criterion == null ? new CompositeCriterion() : criterion;
		showMessage(null);
		redraw();
	}

	/** @return the loaded tree, as edited; refused when a condition lacks a field, comparison or value */
	public CompositeCriterion getCriterion() throws InvalidInputException {
		// Only completeness is checked here, not the rules of getValidator.
		performValidationCheck(null);
		return root;
	}

	/** Checks that each condition has its field, its comparison and the values the comparison takes. */
	public void performValidationCheck(String context) throws InvalidInputException {
		write();
		for (Condition condition : conditions) {
			String error = condition.check();
			if (error != null) {
				// With a context, the message reads like "Source: Enter the value of Port".
				error = context == null ? error : context + ": " + error;
				showMessage(error);
				// The first incomplete condition, in tree order, ends the check.
				throw new InvalidInputException(error);
			}
		}
		showMessage(null);
	}

	/** Checks the conditions with the rules. */
	public void validate() throws ValidationException {
		write();
		try {
			validator.validate(root);
			showMessage(null);
		} catch (ValidationException e) {
			showMessage(e.getMessage());
			throw e;
		}
	}

	/** Checks the conditions with the rules; true when they pass. */
	public boolean validateTree() throws ValidationException {
		// Never returns false: a failing rule is thrown.
		validate();
		return true;
	}

	/** Writes the shown values into the tree again (a caller may have changed the tree's values). */
	private void write() {
		for (Condition condition : conditions) {
			condition.write();
		}
	}

	private void showMessage(String text) {
		message.setText(text == null ? "" : text);
		message.setVisible(text != null);
	}

	private void redraw() {
		// Every widget is rebuilt; typed values already reached the tree through the key-up and
		// change handlers, so nothing shown is lost.
		tree.clear();
		conditions.clear();
		// The root group gets no remove button, since it has no parent.
		tree.add(group(root, null));
		eventBus.fireEvent(new LayoutUpdateEvent());
	}

	private FlowPanel group(final CompositeCriterion group, final CompositeCriterion parent) {
		FlowPanel panel = new FlowPanel();
		panel.getElement().getStyle().setMarginLeft(parent == null ? 0 : 20, Unit.PX);
		panel.getElement().getStyle().setPaddingLeft(4, Unit.PX);
		panel.getElement().getStyle().setProperty("borderLeft", "2px solid #b8c4d4");
		FlowPanel header = new FlowPanel();
		final ListBox operator = new ListBox();
		for (CompositeCriterion.Operator op : CompositeCriterion.Operator.values()) {
			operator.addItem(op.name());
		}
		// Items follow the enum order, so list index and ordinal match here and in the handler.
		operator.setSelectedIndex(group.getOp().ordinal());
		operator.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				group.setOp(CompositeCriterion.Operator.values()[operator.getSelectedIndex()]);
			}
		});
		header.add(operator);
		header.add(new Button("+ condition", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				group.addCriterion(new SimpleCriterion());
				redraw();
			}
		}));
		header.add(new Button("+ group", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				CompositeCriterion child = new CompositeCriterion();
				child.addCriterion(new SimpleCriterion());
				group.addCriterion(child);
				redraw();
			}
		}));
		if (parent != null) {
			header.add(removeButton(parent, group));
		}
		panel.add(header);
		for (Criterion child : group.getCriterions()) {
			if (child instanceof CompositeCriterion) {
				panel.add(group((CompositeCriterion) child, group));
			} else {
				Condition condition = new Condition((SimpleCriterion) child);
				conditions.add(condition);
				condition.line.add(removeButton(group, child));
				panel.add(condition.line);
			}
		}
		return panel;
	}

	private Button removeButton(final CompositeCriterion parent, final Criterion child) {
		Button remove = new Button("x", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				for (int i = 0; i < parent.getCriterions().size(); i++) {
					// Compared by identity, so an equal but distinct sibling stays.
					if (parent.getCriterions().get(i) == child) {
						parent.getCriterions().remove(i);
					}
				}
				redraw();
			}
		});
		remove.setTitle("Remove");
		return remove;
	}

	/** The widgets of one condition, bound to it. */
	private class Condition {

		final FlowPanel line = new FlowPanel();

		final SimpleCriterion criterion;

		final ListBox field = new ListBox();

		final ListBox operation = new ListBox();

		final TextBox value1 = new TextBox();

		final TextBox value2 = new TextBox();

		String[] operations = new String[0];

		Condition(SimpleCriterion criterion) {
			this.criterion = criterion;
			// A field name that matches none, as in a new condition, selects the first field,
			// whose identifier fieldChosen then writes into the criterion.
			int selected = 0;
			for (int i = 0; i < fields.length; i++) {
				field.addItem(fields[i].getDisplayName());
				if (fields[i].getIdentifier().equals(criterion.getFieldName())) {
					selected = i;
				}
			}
			field.setSelectedIndex(selected);
			// 0 keeps the list's own width.
			if (opcodeWidth > 0) {
				operation.setWidth(opcodeWidth + "px");
			}
			value1.setText(criterion.getFieldParam1() == null ? "" : criterion.getFieldParam1());
			value2.setText(criterion.getFieldParam2() == null ? "" : criterion.getFieldParam2());
			value1.setVisibleLength(16);
			value2.setVisibleLength(16);
			line.add(field);
			line.add(operation);
			line.add(value1);
			line.add(value2);
			// Runs before the handlers are added and writes field, comparison and values into the
			// criterion, so a loaded comparison the field doesn't offer becomes its first one.
			fieldChosen();
			field.addChangeHandler(new ChangeHandler() {
				@Override
				public void onChange(ChangeEvent event) {
					fieldChosen();
				}
			});
			operation.addChangeHandler(new ChangeHandler() {
				@Override
				public void onChange(ChangeEvent event) {
					operationChosen();
				}
			});
			// Key-up as well as change, so each keystroke reaches the tree, not only when the box
			// loses focus.
			KeyUpHandler typed = new KeyUpHandler() {
				@Override
				public void onKeyUp(KeyUpEvent event) {
					write();
				}
			};
			value1.addKeyUpHandler(typed);
			value2.addKeyUpHandler(typed);
			ChangeHandler changed = new ChangeHandler() {
				@Override
				public void onChange(ChangeEvent event) {
					write();
				}
			};
			value1.addChangeHandler(changed);
			value2.addChangeHandler(changed);
		}

		/** Offers the comparisons of the chosen field, keeping the condition's one when offered. */
		void fieldChosen() {
			// Without fields, the condition gets no field name and no comparisons, so check
			// refuses it.
			Field chosen = fields.length == 0 ? null : fields[field.getSelectedIndex()];
			// A field that is no CriterionField offers no comparisons and cannot pass the check.
			operations = chosen instanceof CriterionField ? ((CriterionField) chosen).getOperations() : new String[0];
			operation.clear();
			int selected = 0;
			for (int i = 0; i < operations.length; i++) {
				Comparison comparison = Comparison.getComparison(operations[i]);
				// An unknown code is shown as it stands.
				operation.addItem(comparison == null ? operations[i] : comparison.getDisplayName());
				if (operations[i].equals(criterion.getOp())) {
					selected = i;
				}
			}
			if (operations.length > 0) {
				operation.setSelectedIndex(selected);
			}
			criterion.setFieldName(chosen == null ? null : chosen.getIdentifier());
			operationChosen();
		}

		void operationChosen() {
			criterion.setOp(operations.length == 0 ? null : operations[operation.getSelectedIndex()]);
			value2.setVisible(parameters() > 1);
			write();
		}

		int parameters() {
			Comparison comparison = criterion.getOp() == null ? null : Comparison.getComparison(criterion.getOp());
			// An unknown or missing comparison counts as taking one value.
			return comparison == null ? 1 : comparison.getNumberOfRequiredParameters();
		}

		void write() {
			// Empty text is stored as null, so check sees the value as missing.
			criterion.setFieldParam1(value1.getText().isEmpty() ? null : value1.getText());
			// The second value is dropped when the comparison takes one, even if the hidden box
			// still holds text.
			criterion.setFieldParam2(parameters() > 1 && !value2.getText().isEmpty() ? value2.getText() : null);
		}

		/** @return what the condition lacks, or null */
		String check() {
			if (criterion.getFieldName() == null || criterion.getOp() == null) {
				return "Choose a field and a comparison";
			}
			if (criterion.getFieldParam1() == null || (parameters() > 1 && criterion.getFieldParam2() == null)) {
				// Reached only with a field name set, so fields is not empty here.
				return "Enter the value of " + fields[field.getSelectedIndex()].getDisplayName();
			}
			return null;
		}
	}
}
