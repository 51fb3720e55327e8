/*
 * Lists media alarms in a table and edits them in an editor panel that slides in above it, with a
 * filter builder for the threshold criteria. The table's data provider loads alarms with
 * GetMediaAlarmCommand and converts their threshold values for display. Editing works on a clone
 * held in selected, which the name, message and level handlers update and the close handler
 * compares against the original. Saving validates the inputs, converts the criterion back, sends
 * SaveMediaAlarmCommand and puts the returned alarm into the table; removal asks for confirmation
 * and sends RemoveMediaAlarmCommand. The busy flag stops new, save and remove actions while a
 * request is running, and write actions check SecurityLevel.WRITE each time they run.
 */
package rs.zendenix.icmynet.media.client.view.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.Stack;

import rs.zendenix.icmynet.commons.filteraction.client.css.CustomAdvancedFlexCssResources;
import rs.zendenix.icmynet.filter.client.FilterBuilder;
import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.filter.client.validation.Rule;
import rs.zendenix.icmynet.media.client.alarm.commands.GetMediaAlarmCommand;
import rs.zendenix.icmynet.media.client.alarm.commands.GetMediaAlarmResponse;
import rs.zendenix.icmynet.media.client.alarm.commands.RemoveMediaAlarmCommand;
import rs.zendenix.icmynet.media.client.alarm.commands.RemoveMediaAlarmResponse;
import rs.zendenix.icmynet.media.client.alarm.commands.SaveMediaAlarmCommand;
import rs.zendenix.icmynet.media.client.alarm.commands.SaveMediaAlarmResponse;
import rs.zendenix.icmynet.media.client.view.settings.MediaSettings;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.CriterionField;
import rs.zendenix.icmynet.model.filter.Field;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.Validateable;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.model.media.MediaThresholdFieldKeys;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.display.severity.EventLevels;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextAreaBox;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.DoubleNumberInRangeValidator;
import rs.zendenix.icmynet.view.commons.input.validator.IsNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.LengthValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.panel.events.LayoutUpdateEvent;
import rs.zendenix.icmynet.view.commons.table.Table;
import rs.zendenix.icmynet.view.commons.table.cells.CellRenderer;
import rs.zendenix.icmynet.view.commons.table.css.media.MediaTableBundle;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.commons.table.event.SelectionEvent;
import rs.zendenix.icmynet.view.commons.table.event.TableEvent;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;
import rs.zendenix.icmynet.view.commons.table.rows.RowRenderer;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.resource.AppBundle;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;

public class MediaAlarmSettingsTab extends Composite implements RequiresActivate {
    /**
     * Duration in milliseconds passed to LayoutPanel.animate, used both when the editor is shown
     * and when it is hidden.
     */
    private final int EDITOR_ANIMATION_DURATION = 300;

    private static Binder                             uiBinder = GWT.create(Binder.class);
    /**
     * Comparison keys offered by every threshold field in the builder; the validation rules look
     * each one up with Comparison.getComparison to learn how many parameters it takes.
     */
    private static final String[]                     thresholdOps = {
        "NUMBER_GREATER_THAN",
        "NUMBER_GREATER_THAN_OR_EQUAL",
        "NUMBER_LESS_THAN",
        "NUMBER_LESS_THAN_OR_EQUAL",
        "NUMBER_EQUALS",
    };

    	@UiField
    CustomScrollPanel filterBuilderScrollPanel;
    	/**
    	 * Provided by this class rather than created by UiBinder, so the constructor must assign
    	 * it before createAndBindUi runs.
    	 */
    	@UiField(provided = true)
    	FilterBuilder     builder;

    //basic info
    	@UiField Label editor_title;
    	@UiField
    	CustomScrollPanel basicInfoPanel;

    	@UiField SmartTextBox name;
    	@UiField SmartTextAreaBox message;
    	@UiField CustomListBox level;

	    @UiField ImageButton newApp;

	    @UiField ImageButton save;
	    @UiField ImageButton close;

	    @UiField DockLayoutPanel editor_panel;

	    @UiField Table table;
	    @UiField Style style;

            @UiField LayoutPanel tab_layout_panel;
	    @UiField DockLayoutPanel table_panel;
            @UiField HTMLPanel glass_panel;
            @UiField HTMLPanel contextual_help;

	    private CustomAdvancedFlexCssResources customCss = CustomAdvancedFlexCssResources.INSTANCE;
	    /**
	     * Rows of the table, holding alarms whose loss rate and jitter values have already been
	     * converted for display by convertValues.
	     */
	    private TableModel<MediaAlarm> model;
	    /**
	     * Working copy of the alarm open in the editor, taken as a clone of a table row or of
	     * emptyAlarm; hideEditor and clearSelection set it to null.
	     */
	    private MediaAlarm selected;

	    /**
	     * Set while a load, save or remove request is pending; newAlarm, removeAlarm and
	     * saveClickHandler return early while it is true.
	     */
	    private boolean busy;

	    /**
	     * Template for new alarms, created by the first newAlarm call; the close handler compares
	     * an unsaved new alarm against it to decide whether to ask before discarding.
	     */
	    private MediaAlarm emptyAlarm;

        private ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
	    /**
	     * Read once in the constructor and used only there, to decide whether the action column
	     * and the New button are shown; each write action still requests SecurityLevel.WRITE when
	     * it runs.
	     */
	    private boolean canWrite;



	    public MediaAlarmSettingsTab() {
		    canWrite = MediaSettings.isAuthorizedForSecurityLevel(SecurityLevel.WRITE);

		    customCss.css().ensureInjected();
                    AppBundle.instance.settingsStyle().ensureInjected();

                    // Each field is keyed by a MediaThresholdFieldKeys name, which is how the
                    // validation rules and convertValues find the criteria they handle.
                    CriterionField[] fields = new CriterionField[] {
                        new CriterionField(MediaThresholdFieldKeys.PKTS_LOST.name(), "Lost packets", thresholdOps),
                        new CriterionField(MediaThresholdFieldKeys.PKTS_DROPPED.name(), "Dropped packets", thresholdOps),
                        new CriterionField(MediaThresholdFieldKeys.PKTS_LOST_RATE.name(), "Loss rate (percent)", thresholdOps),
                        new CriterionField(MediaThresholdFieldKeys.JITTER.name(), "Jitter (ms)", thresholdOps)
                    };
                    builder = new FilterBuilder("Media alarming", fields);
                    // Lost packets, dropped packets and jitter must be non-empty numbers. validate
                    // always checks the first parameter and checks the second only when the
                    // comparison needs more than one, so a one-parameter comparison leaves param2
                    // unchecked.
                    builder.getValidator().addRule(new Rule(new ValueValidator[] { new NotEmptyValidator(), new IsNumberValidator() },
                                                            MediaThresholdFieldKeys.PKTS_LOST.name(),
                                                            MediaThresholdFieldKeys.PKTS_DROPPED.name(),
                                                            MediaThresholdFieldKeys.JITTER.name()) {
                        @Override
                        public boolean validate(Validateable validatable) throws ValidationException {
                            final SimpleCriterion simple = (SimpleCriterion) validatable;

                            final Comparison operation = Comparison.getComparison(simple.getOp());
                            final int arg_num = operation.getNumberOfRequiredParameters();

                            validateValue(simple.getFieldParam1());
                            if (arg_num > 1) validateValue(simple.getFieldParam2());
                            return true;
                        }
                    }).addRule(new Rule(new ValueValidator[] { new NotEmptyValidator(), new DoubleNumberInRangeValidator(0, 100) }, MediaThresholdFieldKeys.PKTS_LOST_RATE.name()) {
                        @Override
                        public boolean validate(Validateable validatable) throws ValidationException {
                            final SimpleCriterion simple = (SimpleCriterion) validatable;

                            final Comparison operation = Comparison.getComparison(simple.getOp());
                            final int arg_num = operation.getNumberOfRequiredParameters();

                            validateValue(simple.getFieldParam1());
                            if (arg_num > 1) validateValue(simple.getFieldParam2());
                            return true;
                        }
                    });

                    // Bound after builder is assigned because that field is provided; everything
                    // below in the constructor works on the bound widgets.
                    initWidget(uiBinder.createAndBindUi(this));

                    name.addValidator(new NotEmptyValidator());
		    // Together with the validator above, the name must be 1 to 20 characters.
		    name.addValidator(new LengthValidator(1, 20));

		    message.addValidator(new NotEmptyValidator());

		    // Items are added in enum order, so a list index matches the position in
		    // EventLevels.values(), and that index is what the alarm stores as its level.
		    for (EventLevels event : EventLevels.values()) {
			    level.addItem(event.name()+"("+event.level()+")");
		    }

		    // Starts with the editor collapsed and the table filling the tab, laid out at once
		    // without animation.
		    resetEditorPanel();

		    editor_panel.setStyleName(style.editorPanel());

	        setBusyFlag(false);

                // Both patterns carry the global flag, so replace rewrites every match; they are
                // compiled once and shared by every row the Threshold column renders.
                final RegExp r1 = RegExp.compile("(&quot;([\\s\\S]*?)&quot;)", "g");
                final RegExp r2 = RegExp.compile("(\\s(AND|OR|NAND)\\s)", "g");

                // Double-click copies the table's selection into selected and opens the editor on
                // it.
                RowRenderer<MediaAlarm> r = new RowRenderer<MediaAlarm>() {
                    protected void onDoubleClick(TableEvent<MediaAlarm> event) {
				    fireSelection();
				    editSelection();
			    }
                }.addCellRenderer(new CellRenderer<MediaAlarm>() {
			    public Object getContent(MediaAlarm object) {
				    return object.getName();
			    }
		    }).addCellRenderer(new CellRenderer<MediaAlarm>() {
			    public Object getContent(MediaAlarm object) {
				    return object.getMessage();
			    }
		    }).addCellRenderer(new CellRenderer<MediaAlarm>() {
			    public Object getContent(MediaAlarm object) {
				    // The stored level is used as an index into EventLevels.values(), matching how
				    // the list box was filled; e.g. level 2 shows "2 - " followed by the third
				    // constant in upper case. A level outside the enum's range throws
				    // ArrayIndexOutOfBoundsException.
				    return object.getLevel()+" - "+EventLevels.values()[object.getLevel()].toString().toUpperCase();
			    }
		    }).addCellRenderer(new CellRenderer<MediaAlarm>() {
			    public Object getContent(MediaAlarm object) {
				    // The expression is escaped first and markup is added afterwards, so the text
				    // from the criterion cannot add HTML; both patterns match the escaped form,
				    // such as "&quot;".
				    String expr = SafeHtmlUtils.htmlEscape(object.getCriterion().toString());

                                    // Group 2 is the text between the escaped quotes and the match
                                    // is non-greedy, so each quoted value is coloured on its own;
                                    // e.g. x &quot;20&quot; becomes x &quot;<span
                                    // ...>20</span>&quot;.
                                    expr = r1.replace(expr, "&quot;<span style=\"color: #3f48cc\">$2</span>&quot;");
                                    // The operator needs whitespace on both sides, so only a
                                    // stand-alone AND, OR or NAND is made bold, and the
                                    // surrounding spaces are put back.
                                    expr = r2.replace(expr, " <span style=\"font-weight: bold; color: green\">$2</span> ");

				    return expr;
			    }

			    // Tells the table that the returned string is markup built from already escaped
			    // text.
			    public boolean isUsingSafeHtml() {
				    return true;
			    }
		    });

		    // The action column exists only for users who could write at construction; it becomes
		    // column index 4, which is why its header is set inside this branch.
		    if(canWrite) {
			    r.enableClassHandlersForEvents(2);
			    r.addCellRenderer(new CellRenderer<MediaAlarm>() {
					    public Object getContent(final MediaAlarm object) {
						    FlowPanel fp = new FlowPanel();
						    ImageButton edit = new ImageButton("", images.edit(), images.editDisabled());
						    ImageButton remove = new ImageButton("", images.delete(), images.deleteDisabled());
						    ImageButton moveUp = new ImageButton("", images.moveUp(), images.moveUpDisabled());
						    ImageButton moveDown = new ImageButton("", images.moveDown(), images.moveDownDisabled());

                                                    edit.setTitle("Edit");
                                                    remove.setTitle("Remove");
                                                    moveUp.setTitle("Move up");
                                                    moveDown.setTitle("Move down");

						    fp.add(edit);
						    fp.add(remove);

						    edit.addClickHandler(new ClickHandler() {
								    public void onClick(ClickEvent event) {
									    // Selects the clicked row, then in two deferred steps
									    // copies it into selected through fireSelection and opens
									    // the editor, each step running after the current event
									    // handling has finished.
									    table.setSelected(selected = object);
									    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
											    public void execute() {
												    fireSelection();
												    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
														    public void execute() {
															    editSelection();
														    }
													    });
											    }
										    });
								    }
							    });
						    remove.addClickHandler(new ClickHandler() {
								    public void onClick(ClickEvent event) {
									    // Copies the table's current selection into selected
									    // before the deferred removeAlarm reads it.
									    fireSelection();
									    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
											    public void execute() {
												    removeAlarm();
											    }
										    });
								    }
							    });
						    return fp;
					    }

					    public String getCssClass(MediaAlarm object) {
						    return style.controls();
					    }
				    });

			    r.getCellRenderer(4).setHeaderTitle("Action");
		    }

		    r.getCellRenderer(0).setHeaderTitle("Alarm name");
                    r.getCellRenderer(1).setHeaderTitle("Description");
                    r.getCellRenderer(2).setHeaderTitle("Level");
                    r.getCellRenderer(3).setHeaderTitle("Threshold");

		    // The model takes its columns from the row renderer, so every header title has to be
		    // set before this point.
		    model = new TableModel<MediaAlarm>(r);

		    table.setTableModel(model);
		    // A plain selection only prepares the working copy and enables Save; the editor opens
		    // on double-click or the edit button.
		    table.addSelectionEventHandler(new SelectionEvent.Handler() {
				    public void onSelect(SelectionEvent event) {
					    fireSelection();
				    }
			    });


            	    table.setTheme(MediaTableBundle.instance);
		    model.setDataProvider(new DataProvider<MediaAlarm>() {
				    protected void loadData(Request request) {
				        try {
                            // Throws when the user lacks read access, in which case no request is
                            // sent and a critical message is shown instead.
                            MediaSettings.requestSecurityLevel(SecurityLevel.READ);
				            setBusyFlag(true);

				            final GetMediaAlarmCommand cmd = new GetMediaAlarmCommand(Framework.getSession("medianet"));
				            Framework.execute(cmd, new ServiceResponse<GetMediaAlarmResponse>() {
					            @Override
					            public void onFailure(Throwable caught) {
						            super.onFailure(caught);
                                                            setBusyFlag(false);
					            }

					            @Override
					            public void onResponse(GetMediaAlarmResponse result) {
						            setBusyFlag(false);
						            // A null list leaves the table unchanged; otherwise every
						            // alarm is converted for display and the table contents are
						            // replaced.
						            if(result.getAlarms() == null) return;
                                                            for (MediaAlarm a : result.getAlarms()) convertValues(a, true);
                                                            model.clear();
                                                            model.addAll(result.getAlarms());

                                                            showOrHideContextualHelp();
					            }
				                });
				        } catch (InsufficientPriviledgesException e) {
				            Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
				        }
				    }
			    });

		    // Name edits go straight into the working copy so the equals check in the close
		    // handler sees them.
		    name.addChangeHandler(new ChangeHandler() {
				    public void onChange(ChangeEvent event) {
					    selected.setName(((TextBox) event.getSource()).getText());
				    }
			    });

		    message.addChangeHandler(new ChangeHandler() {
				    public void onChange(ChangeEvent event) {
					    selected.setMessage(((TextArea) event.getSource()).getText());
				    }
			    });

		    level.addChangeHandler(new ChangeHandler() {
				    public void onChange(ChangeEvent event) {
					    int index = ((CustomListBox) event.getSource()).getSelectedIndex();
					    // An index of -1 means nothing is chosen and leaves the level unchanged.
					    if (index>-1) selected.setLevel(index);
				    }
			    });

		    newApp.setImageResource(images.newButton(), images.newDisabled());

		    save.setImageResource(images.ok(), images.okDisabled());
		    close.setImageResource(images.cancel(), images.cancelDisabled());

		    newApp.addClickHandler(new ClickHandler() {
				    public void onClick(ClickEvent event) {
					    newAlarm();
				    }
			    });

		    close.addClickHandler(new ClickHandler() {
				    public void onClick(ClickEvent event) {
					    // An alarm with a non-null, non-zero id counts as an existing one being
					    // edited; any other id counts as a new alarm.
					    boolean isEditing = selected.getId() != null && selected.getId() != 0;
					    String dialogMsg = null;
					    if (isEditing) {
						    dialogMsg = "Are you sure you want to close? All changes to \""+ model.getSelected().getName() +"\" "+
							    "will be lost.";
					    } else {
						    dialogMsg = "Are you sure you want to close? New alarm will not be added.";
					    }

					    // Compares the working copy with the original table row or with
					    // emptyAlarm; only a changed copy brings up the YES/NO dialog, and an
					    // unchanged one closes at once.
					    MediaAlarm comparison = isEditing ? model.getSelected() : emptyAlarm;
					    if (!selected.equals(comparison)) {
						    AdvancedInfoDialog aid = new AdvancedInfoDialog(dialogMsg, AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
						    aid.addYesClickHandler(new AdvancedDialogClickHandler() {
								    public void onClick() {
									    hideEditor(null);
								    }
							    });
						    aid.setGlassEnabled(true);
						    aid.setTitle(isEditing ? "Closing Edit operation" : "Closing Add operation");
						    aid.hideCloseButton();
						    aid.show();
					    } else {
						    hideEditor(null);
					    }
				    }
			    });

		    save.addClickHandler(new ClickHandler() {
				    public void onClick(ClickEvent event) {
					    try {
						    // Invalid builder input raises InvalidInputException, which ends the
						    // click without saving.
						    builder.performValidationCheck(null);
						    saveClickHandler(event);
					    } catch (final InvalidInputException e) {

					    }
				    }
			    });

		    // Refreshes the scroll panel whenever the builder reports a layout change, so its
		    // scroll area follows the builder's content.
		    builder.getEventBus().addHandler(LayoutUpdateEvent.TYPE, new LayoutUpdateEvent.Handler() {
				    public void onChange() {
					    filterBuilderScrollPanel.refresh();
				    }
			    });
                    // Save stays disabled until fireSelection or newAlarm prepares a working copy.
                    save.setEnabled(false);

                    newApp.setVisible(canWrite);

		    // Called last, after the model, data provider and handlers are all in place.
		    table.firstPage();
	    }


	    /**
	     * Asks for confirmation and removes the alarm held in selected on the server. The
	     * permission check runs before the busy check, so a user without write access gets the
	     * critical message even while busy; with selected null nothing happens.
	     */
	    private void removeAlarm() {
		    try {
                MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);

                if (busy) return;

                if (selected != null) {
				    AdvancedInfoDialog aid = new AdvancedInfoDialog("Are you sure you want to remove \""+selected.getName()+"\" alarm?", AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
				    aid.setTitle("Remove media alarm");
				    aid.addYesClickHandler(new AdvancedDialogClickHandler() {
						    public void onClick() {
							    setBusyFlag(true);
							    final RemoveMediaAlarmCommand cmd = new RemoveMediaAlarmCommand(Framework.getSession("medianet"), selected);
							    Framework.execute(cmd, new ServiceResponse<RemoveMediaAlarmResponse>() {
									    @Override
									    public void onFailure(Throwable caught) {
										    super.onFailure(caught);
										    setBusyFlag(false);
									    }

									    @Override
									    public void onResponse(RemoveMediaAlarmResponse result) {
										    setBusyFlag(false);
										    // A non-null old id in the response means the server
										    // removed it; the row is then dropped, the editor
										    // fields reset and the help panel updated.
										    if (result.getOldId() != null) {
											    model.remove(selected);
											    clearSelection();

											    showOrHideContextualHelp();
										    } else {
											    Framework.fireEvent(new MessageEvent(MessageType.WARNING, "MediaAlarm not removed from server"));
										    }
									    }
								    });
						    }
					    });
				    aid.setGlassEnabled(true);
				    aid.hideCloseButton();
				    aid.show();
			    }
            } catch(InsufficientPriviledgesException e){
                Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
            }
	    }

	    /**
	     * Opens the editor on a fresh alarm cloned from emptyAlarm, whose criterion is a composite
	     * holding one empty simple criterion so the builder starts with one row.
	     */
	    private void newAlarm() {
            try{
                MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);

                if(busy) return;

                boolean has_empty = (emptyAlarm != null);
                if(!has_empty) {
                    CompositeCriterion initComp = new CompositeCriterion();
                    initComp.addCriterion(new SimpleCriterion());

                    emptyAlarm = new MediaAlarm();
                    emptyAlarm.setCriterion(initComp);
		        }

                clearSelection();
                // clearSelection sets selected to null and hides the editor, so the clone has to
                // be assigned after it.
                selected = emptyAlarm.clone();
                save.setEnabled(true);

                editSelection();

                // On the first call the template is replaced with a copy of selected taken after
                // editSelection loaded it, and the close handler compares against that copy.
                if(!has_empty) emptyAlarm = selected.clone();
            } catch (InsufficientPriviledgesException e){
                Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
            }
	    }

	    /**
	     * Does nothing while busy or when getAlarmToSave returns null, which happens for a blank
	     * name or message, no level, or invalid builder input.
	     */
	    private void saveClickHandler(ClickEvent null_event) {
		    if (busy) return;

		    MediaAlarm alarm = getAlarmToSave();
		    if(alarm == null) return;

		    setBusyFlag(true);
		    saveAlarmOnServer(alarm);
	    }

	    // Converts loss rate and jitter thresholds between the values the server
	    // stores and the values shown in the editor (read: divide, write: multiply).
	    private void convertValues(MediaAlarm alarm, boolean isBeingRead) {
            // Walks the criterion tree depth-first with an explicit stack: composites push their
            // children, and every other node is cast to SimpleCriterion. Only the first parameter
            // of loss rate and jitter leaves is rewritten, in place.
            final Stack<Criterion> stack = new Stack<Criterion>();

            final Criterion root = alarm.getCriterion();

            Criterion next = null;
            stack.push(root);
            while(!stack.isEmpty()) {
		        next = stack.pop();
		        if(next instanceof CompositeCriterion) {
			        stack.addAll(((CompositeCriterion) next).getCriterions());
			        continue;
		        }

		        final SimpleCriterion simple = (SimpleCriterion) next;
                if(simple.getFieldName().equals(MediaThresholdFieldKeys.PKTS_LOST_RATE.name())) {
                    try {
                        double lossRate = Double.parseDouble(simple.getFieldParam1());
                        // E.g. reading "5" gives "0.05", and writing "0.05" gives "5.0".
                        double converted = isBeingRead ? (lossRate/100) : (lossRate*100);
                        simple.setFieldParam1(Double.toString(converted));
			        } catch(NumberFormatException e) {
                        // A parameter that is not a number is left as it is and the walk goes on
                        // with the next node.
                        continue;
                    }
		        } else if(simple.getFieldName().equals(MediaThresholdFieldKeys.JITTER.name())) {
                    try {
                        double jitter = Double.parseDouble(simple.getFieldParam1());
                        double converted = isBeingRead ? (jitter/1000) : (jitter*1000);
                        // Writing drops any fraction through intValue, e.g. 0.02 becomes 20.0 and
                        // is stored as "20"; reading "20" gives "0.02".
                        simple.setFieldParam1(isBeingRead ? Double.toString(converted) : (new Double(converted)).intValue() + "");
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
            // The stored text of the criterion follows the converted tree.
            alarm.setCriterion(root);
	    }

	    /**
	     * Checks write access and the builder again, converts the working copy for the server and
	     * sends it; the response is converted back and either added to the table or replaces the
	     * row selected in the table.
	     */
	    private void saveAlarmOnServer(final MediaAlarm alarm) {
	        try {
                MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);

                // Throws ValidationException before anything is converted or sent, leaving the
                // working copy unchanged.
                builder.validate();
                // Converts the working copy in place; getAlarmToSave returns that same object
                // whenever selected is non-null.
                convertValues(selected, false);

                setBusyFlag(true);
                final SaveMediaAlarmCommand cmd = new SaveMediaAlarmCommand(Framework.getSession("medianet"), alarm);
                Framework.execute(cmd, new ServiceResponse<SaveMediaAlarmResponse>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        super.onFailure(caught);
                        setBusyFlag(false);
                    }

                    @Override
                    public void onResponse(SaveMediaAlarmResponse result) {
                        setBusyFlag(false);
                        if (result.getSavedAlarm() != null) {
                            convertValues(result.getSavedAlarm(), true);

                            // With no table row selected the saved alarm is added as a new row;
                            // otherwise it replaces the row at the selected index.
                            int index = model.getSelectedIndex();
                            //if there is no alarm selected in table
                            //then add the new alarm instead of updating
                            if(selected == null || index <= -1) {
                                model.add(result.getSavedAlarm());
                            }
                            //the alarm was found and has been edited, so replace old alarm with updated one
                            else model.set(index, result.getSavedAlarm());

                            // Selecting the returned alarm keeps the table's selection on the row
                            // just saved.
                            table.setSelected(result.getSavedAlarm());

                            showOrHideContextualHelp();

                            hideEditor(null);
                        } else {
                            Framework.fireEvent(new MessageEvent(MessageType.WARNING, "Failed to save MediaAlarm on server"));
                        }
                    }
                });
            } catch(ValidationException e) {
                // Both failure paths clear busy, which saveClickHandler set before calling this
                // method.
                setBusyFlag(false);
                Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
            } catch (InsufficientPriviledgesException e) {
                setBusyFlag(false);
                Framework.fireEvent(new MessageEvent(MessageType.CRITICAL, e.getMessage()));
            }
	    }

	    private void setBusyFlag(boolean busy) {
		    this.busy = busy;
	    }

	    /**
	     * Resets the editor fields, the builder and the table selection, disables Save and
	     * collapses the editor.
	     */
	    private void clearSelection() {
		    name.setText("");
		    message.setText("");
		    level.setSelectedIndex(0);
		    builder.load(null);
		    table.setSelected(null);
		    save.setEnabled(false);
		    selected = null;
		    hideEditor(null);
	    }

	    /**
	     * Clones the table selection so editor changes leave the table row untouched until the
	     * saved alarm replaces it. With nothing selected, selected becomes null and Save keeps its
	     * current state.
	     */
	    private void fireSelection() {
		    selected = model.getSelected();
		    if (selected == null) return;

		    selected = selected.clone();
		    save.setEnabled(true);
	    }


	    /**
	     * Fills the editor from selected and slides it in; does nothing when there is no working
	     * copy.
	     */
	    private void editSelection() {
		    if(selected == null) {
			    return;
		    }

		    name.setText(selected.getName());
		    message.setText(selected.getMessage());
		    name.clearVadidationMessage();
		    message.clearVadidationMessage();
		    // A null id marks an alarm not yet saved.
		    editor_title.setText(selected.getId() != null ? "Editing media alarm" : "Adding new media alarm");
		    // An alarm without a level shows the first list entry.
		    level.setSelectedIndex(selected.getLevel() == null ? 0 : selected.getLevel());
		    // The root of an alarm's criterion is expected to be a CompositeCriterion, as newAlarm
		    // creates it.
		    builder.load((CompositeCriterion) selected.getCriterion());

		    showEditor(new Layout.AnimationCallback() {
				    public void onLayout(Layout.Layer layer, double progress) {
				    }

				    // After the slide finishes, the table and the basic-info panel are activated,
				    // the builder's scroll panel is refreshed and focus moves to the name box.
				    public void onAnimationComplete() {
					    table.activate();

					    filterBuilderScrollPanel.refresh();
					    basicInfoPanel.activate();
					    name.setFocus(true);
				    }
			    });
	    }

	    /**
	     * Splits the tab in two: the editor gets the top half (bottom inset 50%) and the table the
	     * bottom half (top inset 50%), with the glass panel shown, then animates to that layout.
	     */
	    private void showEditor(Layout.AnimationCallback callback) {
		    //Re-arange panels
		    tab_layout_panel.setWidgetTopBottom(editor_panel, 0, com.google.gwt.dom.client.Style.Unit.PCT, 50, com.google.gwt.dom.client.Style.Unit.PCT);
		    tab_layout_panel.setWidgetTopBottom(table_panel, 50, com.google.gwt.dom.client.Style.Unit.PCT, 0, com.google.gwt.dom.client.Style.Unit.PCT);
               		tab_layout_panel.setWidgetVisible(glass_panel, true);
		    //Animate
		    tab_layout_panel.animate(EDITOR_ANIMATION_DURATION, callback);
	    }

	    /**
	     * Collapses the editor to zero height (bottom inset 100%), lets the table fill the tab and
	     * hides the glass panel, then clears the working copy.
	     */
	    private void hideEditor(Layout.AnimationCallback callback) {
               		tab_layout_panel.setWidgetVisible(glass_panel, false);
		    tab_layout_panel.setWidgetTopBottom(editor_panel, 0, com.google.gwt.dom.client.Style.Unit.PCT, 100, com.google.gwt.dom.client.Style.Unit.PCT);
		    tab_layout_panel.setWidgetTopBottom(table_panel, 0, com.google.gwt.dom.client.Style.Unit.PCT, 0, com.google.gwt.dom.client.Style.Unit.PCT);

		    tab_layout_panel.animate(EDITOR_ANIMATION_DURATION, callback);

		    selected = null;
	    }

	    /**
	     * Applies the same layout as hideEditor, but forceLayout applies it immediately without
	     * animation and selected is not touched.
	     */
	    private void resetEditorPanel() {
               		tab_layout_panel.setWidgetVisible(glass_panel, false);
		    tab_layout_panel.setWidgetTopBottom(editor_panel, 0, com.google.gwt.dom.client.Style.Unit.PCT, 100, com.google.gwt.dom.client.Style.Unit.PCT);
	            tab_layout_panel.setWidgetTopBottom(table_panel, 0, com.google.gwt.dom.client.Style.Unit.PCT, 0, com.google.gwt.dom.client.Style.Unit.PCT);

		    //Forced relayout
		    tab_layout_panel.forceLayout();
	    }

	    /**
	     * Builds the alarm to send from the editor fields, or returns null when the name or
	     * message is blank, no level is chosen, or the builder's criterion is invalid.
	     */
	    private MediaAlarm getAlarmToSave(){
		    try {
			    MediaAlarm alarm = null;

			    if (name.getText().trim().isEmpty()
				|| message.getText().trim().isEmpty()
				|| level.getSelectedIndex() == -1) return alarm;

			    if(selected != null){
				    // Reusing the working copy keeps its id along with the edited fields.
				    alarm = selected;
			    } else {
				    alarm = new MediaAlarm();
			    }
			    alarm.setName(name.getText());
			    alarm.setMessage(message.getText());
			    alarm.setLevel(level.getSelectedIndex());
			    // getCriterion throws InvalidInputException for invalid builder input, which turns
			    // into a null result.
			    alarm.setCriterion(builder.getCriterion());

			    return alarm;
		    } catch (InvalidInputException e) {
			    return null;
		    }
	    }

        /**
         * The contextual help panel is visible only while the table holds at least one row.
         */
        private void showOrHideContextualHelp() {
                        contextual_help.setVisible(model.getRowCount() > 0);
        }

	    /** RequiresActivate interface. Refreshes the filter builder and activates the table when shown.*/
        public void activate() {
		    filterBuilderScrollPanel.refresh();
			table.activate();
	    }


	    /**
	     * CSS classes from the UiBinder template: the editor panel's style and the action column's
	     * cell class.
	     */
	    interface Style extends CssResource {
		    String titleColumn();
		    String editorPanel();
		    String controls();
	    }

	    interface Binder extends UiBinder<Widget, MediaAlarmSettingsTab> {}
}
