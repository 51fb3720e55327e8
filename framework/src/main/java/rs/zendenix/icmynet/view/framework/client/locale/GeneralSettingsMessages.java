/*
 * Declares the English texts of the filter-action settings screens as a GWT Messages interface.
 * Each method returns the text of its DefaultMessage annotation, and the four methods that take a
 * name put it into their text.
 */
package rs.zendenix.icmynet.view.framework.client.locale;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

/**
 * The texts of the settings screens (the filter-action builder); English.
 */
public interface GeneralSettingsMessages extends Messages {

	/**
	 * GWT.create generates the implementation at compile time; callers share this one instance
	 * instead of creating their own.
	 */
	GeneralSettingsMessages instance = GWT.create(GeneralSettingsMessages.class);

	@DefaultMessage("Accept")
	String mainPanelEditorAccept();

	@DefaultMessage("Activate")
	String mainPanelEditorActivate();

	@DefaultMessage("Active")
	String mainPanelEditorActive();

	@DefaultMessage("Adding a new filter action")
	String mainPanelEditorAddingNewFilter();

	@DefaultMessage("All")
	String mainPanelEditorAll();

	@DefaultMessage("Deactivate")
	String mainPanelEditorDeactivate();

	@DefaultMessage("Default")
	String mainPanelEditorDefault();

	/**
	 * Returns "Default action", the longer label, while mainPanelEditorDefault returns just
	 * "Default".
	 */
	@DefaultMessage("Default action")
	String mainPanelEditorDefault1();

	@DefaultMessage("Add at least one condition: only the default action applies to all flows")
	String mainPanelEditorDefaultActionNotPermitted();

	@DefaultMessage("Edit")
	String mainPanelEditorEdit();

	@DefaultMessage("Enter a description of the filter action")
	String mainPanelEditorEnterFilterDescription();

	@DefaultMessage("Flow filtering")
	String mainPanelEditorFlowFiltering();

	@DefaultMessage("Inactive")
	String mainPanelEditorInactive();

	@DefaultMessage("Move down")
	String mainPanelEditorMoveDown();

	@DefaultMessage("Move up")
	String mainPanelEditorMoveUp();

	@DefaultMessage("A filter action of that name exists already")
	String mainPanelEditorNameAlreadyExists();

	@DefaultMessage("Reject")
	String mainPanelEditorReject();

	@DefaultMessage("Remove")
	String mainPanelEditorRemove();

	@DefaultMessage("View details")
	String mainPanelEditorViewDetails();

	@DefaultMessage("Action")
	String mainPanelTableAction();

	@DefaultMessage("Description")
	String mainPanelTableDescription();

	@DefaultMessage("Expression")
	String mainPanelTableExpression();

	@DefaultMessage("Filter action")
	String mainPanelTableFilterAction();

	@DefaultMessage("Filter name")
	String mainPanelTableFilterName();

	@DefaultMessage("Status")
	String mainPanelTableStatus();

	/**
	 * This text and popupClosingEditOperation share the opening question but differ in what they
	 * say is lost.
	 */
	@DefaultMessage("Are you sure you want to close? The new filter action will not be added.")
	String popupCloseAddNewFilter();

	@DefaultMessage("Closing Add operation")
	String popupCloseAddTitle();

	@DefaultMessage("Closing Edit operation")
	String popupClosingEditOperationTitle();

	@DefaultMessage("Remove filter action")
	String popupRemoveFlowFilter();

	/**
	 * {0} is replaced by the argument, so mainPanelEditorEditingFilter("web") gives Editing filter
	 * action "web"; the same holds for the three methods below.
	 */
	@DefaultMessage("Editing filter action \"{0}\"")
	String mainPanelEditorEditingFilter(String name);

	@DefaultMessage("Filter action \"{0}\"")
	String mainPanelEditorFilterDetails(String name);

	@DefaultMessage("Are you sure you want to close? All changes to \"{0}\" will be lost.")
	String popupClosingEditOperation(String name);

	@DefaultMessage("Are you sure you want to remove filter action \"{0}\"?")
	String popupRemovingFilter(String name);
}
