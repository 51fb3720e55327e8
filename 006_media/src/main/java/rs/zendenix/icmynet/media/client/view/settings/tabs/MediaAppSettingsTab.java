/*
 * A GWT settings tab that shows media applications in a table and lets the user add, edit, remove
 * and reorder them in an editor that slides down over the table. The table's data provider loads
 * the list from the server. Selecting a row copies it into the working field `selected` through
 * fireSelection, and editSelection loads that copy into the name, description and filter builder
 * fields. Save validates the form, sends the copy to the server and then replaces or appends the
 * row in the table model. The `busy` flag blocks overlapping requests, and write actions first ask
 * MediaSettings for the WRITE level, reporting a refusal as a critical message.
 */
package rs.zendenix.icmynet.media.client.view.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.resources.client.CssResource;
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

import rs.zendenix.icmynet.commons.filteraction.client.css.CustomAdvancedFlexCssResources;
import rs.zendenix.icmynet.filter.client.FilterBuilder;
import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.filter.client.validation.Rule;
import rs.zendenix.icmynet.media.client.application.commands.GetMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.GetMediaApplicationResponse;
import rs.zendenix.icmynet.media.client.application.commands.RemoveMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.RemoveMediaApplicationResponse;
import rs.zendenix.icmynet.media.client.application.commands.SaveMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.SaveMediaApplicationResponse;
import rs.zendenix.icmynet.media.client.application.commands.SwapOrderMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.SwapOrderMediaApplicationResponse;
import rs.zendenix.icmynet.media.client.view.settings.MediaSettings;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.CriterionField;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.Validateable;
import rs.zendenix.icmynet.model.filter.config.MediaAppConfig;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.PortIs;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.ProtocolIs;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.model.media.MediaFlowFieldKeys;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextAreaBox;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.IPAddressValidator;
import rs.zendenix.icmynet.view.commons.input.validator.IsNumberValidator;
import rs.zendenix.icmynet.view.commons.input.validator.LengthValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PortValidator;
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

/**
 * activate, from RequiresActivate, refreshes the filter scroll panel and the table when the tab is
 * shown.
 */
public class MediaAppSettingsTab extends Composite implements RequiresActivate
{

    /**
     * Duration in milliseconds passed to LayoutPanel.animate by showEditor and hideEditor.
     */
    private final int EDITOR_ANIMATION_DURATION = 300;

    interface Binder extends UiBinder<Widget, MediaAppSettingsTab> {}
    private static Binder uiBinder = GWT.create(Binder.class);

    @UiField
    CustomScrollPanel filterBuilderScrollPanel;
    /**
     * Marked provided, so UiBinder uses the instance already stored in this field; the constructor
     * must therefore create it before createAndBindUi runs.
     */
    @UiField(provided = true)
    FilterBuilder builder;

    @UiField
    Label editor_title;
    @UiField
    CustomScrollPanel basicInfoPanel;
    @UiField
    SmartTextBox name;
    @UiField
    SmartTextAreaBox description;
    @UiField
    ImageButton newApp;
    @UiField
    ImageButton save;
    @UiField
    ImageButton close;
    @UiField
    DockLayoutPanel editor_panel;
    interface Style extends CssResource
    {
        String titleColumn();
        String editorPanel();
        String controls();
    }
    @UiField
    Style style;
    @UiField
    LayoutPanel tab_layout_panel;
    @UiField
    DockLayoutPanel table_panel;
    @UiField
    HTMLPanel glass_panel;
    @UiField
    HTMLPanel contextual_help;
    @UiField
    Table table;

    private CustomAdvancedFlexCssResources customCss = CustomAdvancedFlexCssResources.INSTANCE;

    /**
     * Working copy of the application open in the editor; the name and description change handlers
     * write into it, and hideEditor and clearSelection reset it to null.
     */
    private MediaApplication selected;
    /**
     * True while a server request started by this tab is pending; removeApplication,
     * newApplication and saveClickHandler return early while it is set.
     */
    private boolean busy;
    /**
     * Template for a new application, built on the first newApplication call; the close handler
     * compares an unsaved working copy against it to decide whether to ask for confirmation.
     */
    private MediaApplication emptyApplication;

    private ButtonClientBundle images = GWT.create(ButtonClientBundle.class);
    
	/**
	 * Evaluated once when the tab is built; it decides whether the action column and the New
	 * button exist, while each action still checks the level again at call time.
	 */
	private boolean canWrite = MediaSettings.isAuthorizedForSecurityLevel(SecurityLevel.WRITE);

    /**
     * Shared by the table and the data provider; every row add, replace, swap and remove in this
     * class goes through it.
     */
    private TableModel<MediaApplication> model;

    public MediaAppSettingsTab()
    {
        // Styles are injected before any widget that uses them is created or bound.
        customCss.css().ensureInjected();
        AppBundle.instance.settingsStyle().ensureInjected();
        // The builder is created here, before createAndBindUi, because its UiField is provided.
        CriterionField[] fields = new MediaAppConfig().getFilterFields();
        builder = new FilterBuilder("Media application",fields);

        // IP rule for SRC_IP and DST_IP: each parameter must be non-empty and a valid IP address,
        // and the second parameter is checked only when the comparison needs more than one.
        builder.getValidator().addRule(
            new Rule(
                new ValueValidator[] {
                    new NotEmptyValidator(),
                    new IPAddressValidator()
                },
                new String[] {
                    MediaFlowFieldKeys.SRC_IP.name(),
                    MediaFlowFieldKeys.DST_IP.name()
                }
            ){
                @Override
                public boolean validate(Validateable validateable) throws ValidationException
                {
                    SimpleCriterion simple = (SimpleCriterion) validateable;
                    Comparison operation = Comparison.getComparison(simple.getOp());
                    int arg_num = operation.getNumberOfRequiredParameters();
                    validateValue(simple.getFieldParam1());
                    // A two-operand comparison has both values validated, while a one-operand
                    // comparison ignores the unused second field.
                    if(arg_num > 1){
                        validateValue(simple.getFieldParam2());
                    }
                    return true;
                }
            }
        ).addRule(
            new Rule(
                new ValueValidator[] {
                    new NotEmptyValidator(),
                    new PortValidator()

                },
                new String[] {
                    MediaFlowFieldKeys.SRC_PORT.name(),
                    MediaFlowFieldKeys.DST_PORT.name()
                }
            ){
                // Port rule for SRC_PORT and DST_PORT: only the first parameter is checked, with
                // the not-empty and port validators.
                @Override
                public boolean validate(Validateable validateable) throws ValidationException
                {
                    SimpleCriterion simple = (SimpleCriterion) validateable;
                    validateValue(simple.getFieldParam1());
                    return true;
                }
            }
        ).addRule(
            new Rule(
                new ValueValidator[] {
                    new NotEmptyValidator(),
                    new IsNumberValidator()
                },
                new String[] {
                    MediaFlowFieldKeys.SRC_PORT.name(),
                    MediaFlowFieldKeys.DST_PORT.name(),
                    MediaFlowFieldKeys.PROT.name(),
                    MediaFlowFieldKeys.DSCP.name()
                }
            ) {
                @Override
                public boolean validate(Validateable validateable) throws ValidationException
                {
                    SimpleCriterion simple = (SimpleCriterion) validateable;
                    Comparison operation = Comparison.getComparison(simple.getOp());
                    validateValue(simple.getFieldParam1());
                    if (operation.getNumberOfRequiredParameters() > 1) {
                        validateValue(simple.getFieldParam2());
                    }
                    // For NUMBER_BETWEEN the lower bound must not exceed the upper: "10" and "20"
                    // passes, "20" and "10" throws. Both values have already passed
                    // IsNumberValidator above when the operator takes two parameters.
                    if ("NUMBER_BETWEEN".equals(simple.getOp())) {

                        int p1 = Integer.parseInt(simple.getFieldParam1());
                        int p2 = Integer.parseInt(simple.getFieldParam2());
                        if (p1 > p2) {
                            throw new ValidationException("Invalid range arguments for \"number between\"");
                        }
                    }
                    return true;
                }
            }
        );

        // Fills every @UiField widget, so all the widget setup below must come after this call.
        initWidget(uiBinder.createAndBindUi(this));
        // The help panel stays hidden until showOrHideContextualHelp runs after data arrives.
        contextual_help.setVisible(false);
        name.addValidator(new NotEmptyValidator());
        // The name must be non-empty and between 1 and 20 characters long.
        name.addValidator(new LengthValidator(1,20));
        description.addValidator(new NotEmptyValidator());
        // Collapses the editor without animation so the tab opens with the table at full height.
        resetEditorPanel();
        editor_panel.setStyleName(style.editorPanel());
        setBusyFlag(false);


		// r1 captures the text inside each pair of double quotes as group 2, and r2 captures a
		// whitespace-delimited AND, OR or NAND; the "g" flag makes replace act on every match, not
		// just the first.
		final RegExp r1 = RegExp.compile("(\"([^\"]*)\")", "g");
		final RegExp r2 = RegExp.compile("(\\s(AND|OR|NAND)\\s)", "g");
		
        // Double-clicking a row makes it the working copy and opens the editor at once.
        RowRenderer<MediaApplication> r = new RowRenderer<MediaApplication>(2)
        {
            @Override
            protected void onDoubleClick(TableEvent<MediaApplication> event)
            {
                fireSelection();
                editSelection();
            }
        }.addCellRenderer (
            new CellRenderer<MediaApplication>()
            {
                @Override
                public Object getContent(MediaApplication object)
                {
                    return object.getName();
                }
            }
        ).addCellRenderer(
            new CellRenderer<MediaApplication>()
            {
                @Override
                public Object getContent(MediaApplication object)
                {
                    return object.getDescription();
                }
            }
        ).addCellRenderer(
            new CellRenderer<MediaApplication>()
            {

                public boolean isUsingSafeHtml()
                {
                    return true;
                }

                @Override
                public Object getContent(MediaApplication object)
                {
                    // The criterion text is escaped before the spans are added, so only the markup
                    // inserted by the two replacements is read as tags. For example, name = "x"
                    // AND port = "25" becomes the values x and 25 in blue spans, still inside
                    // their quotes, with a bold green AND between them.
                    String expr = escapeMarkup(object.getCriterion().toString());
                    expr = r1.replace(expr, "\"<span style=\"color: #3f48cc\">$2</span>\"");
                    expr = r2.replace(expr, " <span style=\"font-weight: bold; color: green\">$2</span> ");
                    return expr;
                }
            }
        );

        // The action column exists only with write access; because it is the fourth renderer
        // added, its index is 3.
        if(canWrite)
        {
	        r.addCellRenderer(
	            new CellRenderer<MediaApplication>() {
	                @Override
	                public Object getContent(final MediaApplication object) {
	                    // The buttons are built again on each render, so their enabled state
	                    // follows the row's position at that moment.
	                    FlowPanel fp = new FlowPanel();
	                    final ImageButton edit = new ImageButton (
	                            "",
	                            images.edit(),
	                            images.editDisabled());
	                    final ImageButton remove = new ImageButton (
	                            "",
	                            images.delete(),
	                            images.deleteDisabled());
	                    final ImageButton moveUp = new ImageButton (
	                            "",
	                            images.moveUp(),
	                            images.moveUpDisabled());
	                    final ImageButton moveDown = new ImageButton (
	                            "",
	                            images.moveDown(),
	                            images.moveDownDisabled());

	                    edit.setTitle("Edit");
	                    remove.setTitle("Remove");
	                    moveUp.setTitle("Move up");
	                    moveDown.setTitle("Move down");

	                    fp.add(edit);
	                    fp.add(remove);
	                    fp.add(moveUp);
	                    fp.add(moveDown);

	                    // With 3 rows, index 0 disables Move up and index 2 disables Move down;
	                    // when there is a single row, both are disabled.
	                    int list_size = table.getTableModel().getRowCount();
	                    int item_index = table.getTableModel().indexOf(object);
	                    boolean isLast = item_index == list_size - 1;
	                    boolean isFirst = item_index == 0;

	                    moveUp.setEnabled(!isFirst);
	                    moveDown.setEnabled(!isLast);

	                    edit.addClickHandler(
	                        new ClickHandler()
	                        {
	                            @Override
	                            public void onClick(ClickEvent event)
	                            {
	                                // The row is selected at once, and the deferred command runs
	                                // after this click has been handled, first syncing the model
	                                // selection, then cloning the row into `selected` and opening
	                                // the editor.
	                                table.setSelected(selected = object);
	                                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
	                                    @Override
	                                    public void execute() {
	                                        model.setSelected(object);
	                                        fireSelection();
	                                        editSelection();
	                                    }
	                                });

	                            }
	                        }
	                    );
	                    remove.addClickHandler(
	                        new ClickHandler()
	                        {
	                            @Override
	                            public void onClick(ClickEvent event)
	                            {
	                                // Model selection is set first so fireSelection puts this row
	                                // into `selected`, which removeApplication then asks about and
	                                // removes.
	                                model.setSelected(object);
	                                fireSelection();
	                                removeApplication();
	                            }
	                        }
	                    );

	                    moveUp.addClickHandler(
	                        new ClickHandler()
	                        {
	                            @Override
	                            public void onClick(ClickEvent event)
	                            {
	                                // The table selection follows the moved row; the swap itself
	                                // happens only when the server answers.
	                                table.setSelected(selected = object);
	                                moveApplicationUp(object);
	                            }
	                        }
	                    );

	                    moveDown.addClickHandler(
	                        new ClickHandler()
	                        {
	                            @Override
	                            public void onClick(ClickEvent event)
	                            {
	                                table.setSelected(selected = object);
	                                moveApplicationDown(object);
	                            }
	                        }
	                    );

	                    return fp;
	                }

	                @Override
	                public String getCssClass(MediaApplication object) {
	                    return style.controls();
	                }
	            }
	        );
	
	        // The header is set only here because column 3 exists only with write access.
	        r.getCellRenderer(3).setHeaderTitle("Action");
        }

        // Indices 0 to 2 match the order in which the name, description and expression renderers
        // were added above.
        r.getCellRenderer(0).setHeaderTitle("Application name");
        r.getCellRenderer(1).setHeaderTitle("Description");
        r.getCellRenderer(2).setHeaderTitle("Expression");

        model = new TableModel<MediaApplication>(r);

        model.setDataProvider(
            new DataProvider<MediaApplication>()
            {
                // Needs the READ level. A successful response replaces the whole model contents; a
                // null list leaves the current rows as they are. busy is cleared on both success
                // and failure so later actions are not blocked.
                @Override
                protected void loadData(Request request)
                {
                    try
					{
						MediaSettings.requestSecurityLevel(SecurityLevel.READ);

						setBusyFlag(true);
						GetMediaApplicationCommand cmd = new GetMediaApplicationCommand(Framework.getSession("medianet"));
				    	Framework.execute(cmd, new ServiceResponse<GetMediaApplicationResponse>()
				    	{
		
							@Override
							public void onFailure(Throwable caught) {
								super.onFailure(caught);
								setBusyFlag(false);
							}
		
							@Override
							public void onResponse(GetMediaApplicationResponse result)
							{
								setBusyFlag(false);
	
								if(result.getApplications() == null)
	                            {
									return;
								}
	
								model.clear();
								model.addAll(result.getApplications());
								showOrHideContextualHelp();
	                        }
				    	});
					} catch (InsufficientPriviledgesException e) {
						Framework.fireEvent(new MessageEvent(MessageType.CRITICAL,e.getMessage()));
					}
                }
            }
        );

        // Binding the model connects the table's page requests to the data provider above.
        table.setTableModel(model);


        // Form edits go only into the working copy; the table row stays unchanged until a save
        // succeeds and its result replaces it.
        name.addChangeHandler(
            new ChangeHandler()
            {
                @Override
                public void onChange(ChangeEvent event)
                {
                    selected.setName(((TextBox)event.getSource()).getText());
                }
            }
        );

        description.addChangeHandler(
            new ChangeHandler()
            {
                @Override
                public void onChange(ChangeEvent event)
                {
                    selected.setDescription(((TextArea) event.getSource()).getText());
                }
            }
        );

        // Named presets for the port and protocol comparisons: "Mail" stands for ports 25 and 110,
        // "HTTP(S)" for 80 and 443, "SNMP" for 161 and 162, and TCP and UDP for protocol numbers 6
        // and 17.
        PortIs.get().setValueMappings("Mail", new Integer[] {25, 110});
        PortIs.get().setValueMappings("HTTP(S)", new Integer[] {80, 443});
        ProtocolIs.get().setValueMappings("TCP", new Integer[] {6});
        ProtocolIs.get().setValueMappings("UDP", new Integer[] {17});
        PortIs.get().setValueMappings("SNMP", new Integer[] {161, 162});

        // A single selection only updates the working copy and the editor title; it does not open
        // the editor.
        table.addSelectionEventHandler(
            new SelectionEvent.Handler()
            {
                @Override
                public void onSelect(SelectionEvent event)
                {
                    fireSelection();
                }
            }
        );
        newApp.setImageResource(images.newButton(), images.newDisabled());
        save.setImageResource(images.ok(), images.okDisabled());
        close.setImageResource(images.cancel(), images.cancelDisabled());

        newApp.addClickHandler(
            new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    newApplication();
                }
            }
        );

        // An id of 0 marks an application not yet saved. The dialog is shown only when the working
        // copy is not equal to its reference, which is the table's selected row for a saved
        // application and emptyApplication for a new one; otherwise the editor closes at once.
        close.addClickHandler(
            new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    String dialogMsg = null;
                    if(selected.getId() != 0){
                        dialogMsg = "Are you sure you want to close? All changes to \""+ selected.getName()+"\" will be lost.";
                    }
                    else{
                        dialogMsg= "Are you sure you want to close? New application will not be added.";
                    }
                    if(selected.getId() != 0){
                        if(!selected.equals(table.getSelected())){
                            AdvancedInfoDialog aid = createCloseDialog(dialogMsg);
                            aid.show();
                        }
                        else{
                            hideEditor(null);
                        }
                    }
                    else{
                        if(!selected.equals(emptyApplication)){
                            AdvancedInfoDialog aid = createCloseDialog(dialogMsg);
                            aid.show();
                        }
                        else{
                            hideEditor(null);
                        }
                    }

                }

            }
        );

        // The filter builder is checked first; an InvalidInputException from it stops the save,
        // and saveClickHandler then validates the name and description.
        save.addClickHandler(
            new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                   try{
                    builder.performValidationCheck(null);
                    saveClickHandler(event);
                   }
                   catch(InvalidInputException e){
                   }
                }
            }
        );

        // Adding or removing filter rows changes the builder's height, so the surrounding scroll
        // panel is refreshed on each layout update.
        builder.getEventBus().addHandler(LayoutUpdateEvent.TYPE, new LayoutUpdateEvent.Handler() {
            @Override
            public void onChange() {
                filterBuilderScrollPanel.refresh();
            }
        });
        table.setTheme(MediaTableBundle.instance);
        table.firstPage();
        // Save stays disabled until fireSelection or newApplication provides a working copy; the
        // New button is visible only with write access.
        save.setEnabled(false);
        newApp.setVisible(canWrite);
    }

    /**
     * Yes closes the editor, and hideEditor then discards the working copy with its unsaved edits.
     * The title uses the same id-0 test as the close handler.
     */
    private AdvancedInfoDialog createCloseDialog(String dialogMsg) {
        AdvancedInfoDialog aid = new AdvancedInfoDialog(dialogMsg, AdvancedInfoDialog.Level.WARN,AdvancedInfoDialog.AdvancedDialogType.YESNO);
        aid.addYesClickHandler(new AdvancedDialogClickHandler() {
            @Override
            public void onClick() {
                hideEditor(null);
            }
        });
        aid.setGlassEnabled(true);
        aid.setTitle(selected.getId() != 0 ? "Closing Edit operation" : "Closing Add operation");
        aid.hideCloseButton();
        return aid;
    }

    /**
     * Needs the WRITE level and does nothing while busy or when nothing is selected. After Yes,
     * the server answers with the old id when the removal succeeded; only then is the row taken
     * out of the model and the form cleared, and a null id gives a warning instead.
     */
    private void removeApplication()
    {
    	try
		{
    		MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);
    		
    		if (busy) return;
        	
            if (selected != null) {
                AdvancedInfoDialog aid = new AdvancedInfoDialog ("Are you sure you want to remove \""+ selected.getName() + "\" application?", AdvancedInfoDialog.Level.WARN,AdvancedInfoDialog.AdvancedDialogType.YESNO);
                aid.setTitle("Remove application recognition");
                aid.addYesClickHandler (new AdvancedDialogClickHandler() {
                    @Override
                    public void onClick() {

                            setBusyFlag(true);

                    		 RemoveMediaApplicationCommand cmd = new RemoveMediaApplicationCommand(Framework.getSession("medianet"), selected);
                             Framework.execute(cmd, new ServiceResponse<RemoveMediaApplicationResponse>() {
                                 @Override
                                 public void onFailure(Throwable caught) {
                                     super.onFailure(caught);
                                     setBusyFlag(false);
                                 }

                                 @Override
                                 public void onResponse(RemoveMediaApplicationResponse result) {

                                     setBusyFlag(false);

                                     if (result.getOldId() != null) {
                                         table.getTableModel().remove(selected);
                                         clearSelection();
                                         showOrHideContextualHelp();
                                     } else {
                                         MessageEvent msg = new MessageEvent(MessageType.WARNING, "MediaApplication not removed from server");
                                         Framework.fireEvent(msg);
                                     }

                                 }
                             });
                    }
                });
                aid.setGlassEnabled(true);
                aid.hideCloseButton();
                aid.show();
            }
            
		} catch (InsufficientPriviledgesException e) {
			Framework.fireEvent(new MessageEvent(MessageType.CRITICAL,e.getMessage()));
		}
    }

    /**
     * Needs the WRITE level and is ignored while busy. The template is a composite criterion
     * holding one blank simple criterion. clearSelection resets the form and table selection
     * before a clone of the template becomes the working copy shown in the editor.
     */
    private void newApplication()
    {
    	try
		{
			MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);
			
			if (busy) return;
	    	
	        boolean has_empty = emptyApplication != null;
	
	        if (!has_empty) {
	            CompositeCriterion initComp = new CompositeCriterion();;
	            initComp.addCriterion(new SimpleCriterion());
	            emptyApplication = new MediaApplication();
	            emptyApplication.setCriterion(initComp);
	        }
	
	        clearSelection();
	
	        selected = emptyApplication.clone();
	
	        save.setEnabled(true);
	
	        editor_title.setText("Adding new application");
	        editSelection();
	
	        // On the first call only, the template is replaced with a clone of the working copy
	        // taken after editSelection has loaded it.
	        if (!has_empty) emptyApplication = selected.clone();

		} catch (InsufficientPriviledgesException e) {
			Framework.fireEvent(new MessageEvent(MessageType.CRITICAL,e.getMessage()));
		}


    }

    /**
     * A null result from getApplicationToSave means the name or description failed validation, so
     * nothing is sent.
     */
    private void saveClickHandler(ClickEvent event)
    {
        if (busy) return;
        
        MediaApplication app = getApplicationToSave();

        if (app != null) {
        	setBusyFlag(true);
            saveApplicationOnServer(app);
        }
    }

    /**
     * Swaps the row with the one below it on the server. If fetching that neighbour throws
     * IndexOutOfBoundsException, the method returns without sending anything.
     */
    private void moveApplicationDown(MediaApplication app)
    {
		try
		{
			MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);
			
			int index = model.indexOf(app);
			MediaApplication other = model.get(index + 1);
			SwapOrderMediaApplicationCommand cmd = new SwapOrderMediaApplicationCommand(Framework.getSession("medianet"),index,app,index + 1,other);
	    	Framework.execute(cmd, new ServiceResponse<SwapOrderMediaApplicationResponse>()
	    	{
				@Override
				public void onFailure(Throwable caught) {
					super.onFailure(caught);
					setBusyFlag(false);
				}

				@Override
				public void onResponse(SwapOrderMediaApplicationResponse result)
				{
					setBusyFlag(false);
					
                    // The response carries both positions; placing application2 at index1 and
                    // application1 at index2 swaps the rows. For example, index 2 and 3 sent as
                    // app and other leave other at 2 and app at 3.
                    model.set(result.getIndex1(), result.getApplication2());
                    model.set(result.getIndex2(), result.getApplication1());
				}
	    		
	    	});
		} catch(IndexOutOfBoundsException iobe) {
            return;
        } catch (InsufficientPriviledgesException e) {
			Framework.fireEvent(new MessageEvent(MessageType.CRITICAL,e.getMessage()));
		}
    }

    /**
     * Same as moveApplicationDown, but the swap is with the row above, at index - 1.
     */
    private void moveApplicationUp(MediaApplication app)
    {
        try
		{
			MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);
			
			int index = model.indexOf(app);
			MediaApplication other = model.get(index - 1);		
			SwapOrderMediaApplicationCommand cmd = new SwapOrderMediaApplicationCommand(Framework.getSession("medianet"),index,app,index - 1,other);
	    	Framework.execute(cmd, new ServiceResponse<SwapOrderMediaApplicationResponse>()
	    	{
				@Override
				public void onFailure(Throwable caught) {
					super.onFailure(caught);
					setBusyFlag(false);
				}
	
				@Override
				public void onResponse(SwapOrderMediaApplicationResponse result)
				{
					setBusyFlag(false);
					
                    model.set(result.getIndex1(), result.getApplication2());
                    model.set(result.getIndex2(), result.getApplication1());
				}
	    		
	    	});
		} catch(IndexOutOfBoundsException iobe) {
            return;
        } catch (InsufficientPriviledgesException e) {
			Framework.fireEvent(new MessageEvent(MessageType.CRITICAL,e.getMessage()));
		}
    }

    private void setBusyFlag(boolean busy)
    {
        this.busy = busy;
    }

    /**
     * A filter that fails builder.validate throws ValidationException, which clears busy and sends
     * nothing. A new application, with id 0, is ordered after every loaded row: orderings 1, 4 and
     * 2 give 5, and an empty table gives 1.
     */
    private void saveApplicationOnServer(MediaApplication application)
    {
        try
        {
            // Check filter if entered values are validated before saving
            builder.validate();

            boolean isNew = application.getId() == 0;

            //We must add this application to the end of the list
            if (isNew) {

                TableModel<MediaApplication> model = table.getTableModel();

                int maxOrder = 0;
                for (int i = 0; i < model.getRowCount(); i++) {
                    MediaApplication other = model.get(i);
                    maxOrder = Math.max(maxOrder, other.getOrdering());
                }
                application.setOrdering(maxOrder + 1);
            }
            
    		setBusyFlag(true);

    		SaveMediaApplicationCommand cmd = new SaveMediaApplicationCommand(Framework.getSession("medianet"),application);
            Framework.execute(cmd, new ServiceResponse<SaveMediaApplicationResponse>()
            {
                @Override
                public void onFailure(Throwable caught) {
                    super.onFailure(caught);
                    setBusyFlag(false);
                }

                @Override
                public void onResponse(SaveMediaApplicationResponse result)
                {
                    setBusyFlag(false);

                    if(result.getSavedApplication() != null)
                    {
                        // The local model and selected shadow the fields here; selected is the
                        // table model's selected row, not the working copy. If that row is in the
                        // model, it is replaced in place; otherwise the saved application is
                        // appended.
                        TableModel<MediaApplication> model = table.getTableModel();

                        MediaApplication selected = model.getSelected();
                        if(selected != null)
                        {
                            int index = model.indexOf(selected);
                            if(index > -1)
                            {
                                model.set(index, result.getSavedApplication());
                            }
                            else
                            {
                                model.add(result.getSavedApplication());
                            }
                        }
                        else
                        {
                            model.add(result.getSavedApplication());
                        }

                        table.setSelected(result.getSavedApplication());
                        showOrHideContextualHelp();
                        // After a successful save the editor closes, which also clears the working
                        // copy.
                        hideEditor(null);
                    }
                    else
                    {
                        // The server's own error text is preferred when the response carries one.
                        MessageEvent msg = new MessageEvent(MessageType.WARNING, result.hasError()?result.getError():"Failed to save MediaApplication on server");
                        Framework.fireEvent(msg);
                    }
                }
            });
    		
        } catch (ValidationException e) {
            setBusyFlag(false);
        }
    }

    /**
     * Resets the form, the filter builder and the table selection, disables Save, and collapses
     * the editor.
     */
    private void clearSelection()
    {
        name.setText("");
        description.setText("");
        builder.load(null);
        table.setSelected(null);
        save.setEnabled(false);
        selected = null;
        hideEditor(null);
    }

    /**
     * The model's selected row is cloned, so edits to `selected` leave the table row untouched.
     * When no row is selected, `selected` stays null and Save and the title are left unchanged.
     */
    private void fireSelection()
    {
        TableModel<MediaApplication> model = table.getTableModel();
        selected = model.getSelected();
        if(selected == null) return;
        selected = selected.clone();

        save.setEnabled(true);

        editor_title.setText("Editing application \"" + selected.getName() + "\"");
    }

    /**
     * Needs the WRITE level. It loads the working copy into the form and clears validation
     * messages left from an earlier edit. The scroll panels are refreshed and the name field is
     * focused only after the slide-in animation ends, once the editor has its final size.
     */
    private void editSelection()
    {
    	try
		{
			MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);

			if (selected == null) return;

	        name.setText(selected.getName());
	        description.setText(selected.getDescription());
	        name.clearVadidationMessage();
	        description.clearVadidationMessage();
	
	        builder.load((CompositeCriterion) selected.getCriterion());
	
	        showEditor(new Layout.AnimationCallback()
	        {
	            @Override
	            public void onLayout(Layout.Layer layer, double progress) {}
	
	            @Override
	            public void onAnimationComplete()
	            {
	                filterBuilderScrollPanel.refresh();
	                table.activate(); // Refresh table
	                basicInfoPanel.refresh();
	                name.setFocus(true);
	            }
	        });
			
		} catch (InsufficientPriviledgesException e) {
			Framework.fireEvent(new MessageEvent(MessageType.CRITICAL,e.getMessage()));
		}

    }

    /**
     * The editor takes the top half of the tab and the table the bottom half, and the glass panel
     * is made visible.
     */
    private void showEditor(final Layout.AnimationCallback callback)
    {
        tab_layout_panel.setWidgetTopBottom(editor_panel, 0,Unit.PCT, 50,Unit.PCT);
        tab_layout_panel.setWidgetTopBottom(table_panel, 50,Unit.PCT, 0,Unit.PCT);
        tab_layout_panel.setWidgetVisible(glass_panel, true);
        tab_layout_panel.animate(EDITOR_ANIMATION_DURATION, callback);
    }

    /**
     * A bottom offset of 100% gives the editor zero height while the table fills the tab. Nulling
     * `selected` here means every path that closes the editor drops the working copy.
     */
    private void hideEditor(final Layout.AnimationCallback callback)
    {
        tab_layout_panel.setWidgetVisible(glass_panel, false);
        tab_layout_panel.setWidgetTopBottom(editor_panel, 0,Unit.PCT, 100,Unit.PCT);
        tab_layout_panel.setWidgetTopBottom(table_panel, 0,Unit.PCT, 0,Unit.PCT);
        tab_layout_panel.animate(EDITOR_ANIMATION_DURATION, callback);
        selected = null;
    }

    /**
     * Same layout as hideEditor, applied at once with forceLayout instead of an animation, and
     * `selected` is left unchanged.
     */
    private void resetEditorPanel()
    {
        tab_layout_panel.setWidgetVisible(glass_panel, false);
        tab_layout_panel.setWidgetTopBottom(editor_panel, 0,Unit.PCT, 100,Unit.PCT);
        tab_layout_panel.setWidgetTopBottom(table_panel, 0,Unit.PCT, 0,Unit.PCT);
        tab_layout_panel.forceLayout();
    }

    /**
     * Copies the form and filter into the working selection, or into a new application if none.
     * Returns null when the name, description or filter input is invalid so the caller skips the save.
     */
    private MediaApplication getApplicationToSave()
    {
        try
        {
            name.validate();
            description.validate();
            MediaApplication app = null;
            if(selected != null)
            {
                app = selected;
            }
            else
            {
                app = new MediaApplication();
            }

            // When there is a working copy, it is overwritten in place, so the edited object
            // itself is what gets saved.
            app.setName(name.getText());
            app.setDescription(description.getText());
            app.setCriterion(builder.getCriterion());

            return app;
        } catch (InvalidInputException e) {
            return null;
        }
    }

    /**
     * The help panel is visible only when the model has at least one row.
     */
    private void showOrHideContextualHelp()
    {
        contextual_help.setVisible(model.getRowCount() > 0);
    }

    /**
     * Double quotes are left unescaped, which lets the r1 pattern in the expression column still
     * match quoted values after escaping.
     */
    private static String escapeMarkup(String text)
    {
        // The ampersand must be replaced first; doing it after the angle brackets would turn
        // "&lt;" into "&amp;lt;" and show the entity text instead of the character.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Refreshes the filter scroll panel and the table so they size themselves correctly when the
     * tab is shown.
     */
    @Override
    public void activate()
    {
        filterBuilderScrollPanel.refresh();
        table.activate();
    }
}
