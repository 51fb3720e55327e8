/*
 * Shows a filter action set as a table and lets the user add, edit, remove, enable or disable, and
 * reorder its actions in an editor that slides in above the table. Each user operation first
 * checks the module's permission level. It then hands persistence to an
 * AbstractFilterActionBuilderDataProvider, whose results come back through the handle...Complete
 * methods. Those callbacks update the table model and selectedSet's action list together and fire
 * save, delete or reorder events on the local bus. selectedSet must be loaded before rows render
 * or a new action is created. Editing works on a copy of the selected row, so the close button can
 * compare it against the stored row.
 */
package rs.zendenix.icmynet.commons.filteraction.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.commons.filteraction.client.commands.SaveFilterActionResponse;
import rs.zendenix.icmynet.commons.filteraction.client.css.CustomAdvancedFlexCssResources;
import rs.zendenix.icmynet.commons.filteraction.client.event.DeleteEvent;
import rs.zendenix.icmynet.commons.filteraction.client.event.ReorderEvent;
import rs.zendenix.icmynet.commons.filteraction.client.event.SaveEvent;
import rs.zendenix.icmynet.filter.client.FilterBuilder;
import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.filter.client.util.CriterionPresenter;
import rs.zendenix.icmynet.filter.client.validation.Rule;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Field;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextAreaBox;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.LengthValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotAllowedValuesValidator;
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
import rs.zendenix.icmynet.view.framework.client.locale.GeneralSettingsMessages;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.resource.AppBundle;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;

public class FilterActionBuilder extends Composite implements FilterActionBuilderOperationHandlers, RequiresActivate
{
  /**
   * Counter shared by all builders; each FilterActionEditor takes the next value, so the name of
   * its radio group differs from the group names of earlier editors.
   */
  private static int autoId = 0;
  private static FilterActionBuilderUiBinder uiBinder = GWT.create(FilterActionBuilderUiBinder.class);
  /**
   * Slide duration in milliseconds, passed to the layout animation in both showEditor and
   * hideEditor.
   */
  private final int EDITOR_ANIMATION_DURATION = 300;

  /**
   * Rows shown in the table. The loading and move callbacks fill it with the set's actions in
   * order and then append a synthetic default action. Every row but that last one is expected to
   * sit at the same index as in selectedSet.getActions().
   */
  public TableModel<FilterAction> model;


  @UiField
  LayoutPanel main_layout_panel;
  @UiField
  HTMLPanel glass_panel;
  @UiField
  Table table;
  @UiField
  LayoutPanel editor_dock;
  @UiField
  Label editor_title;
  @UiField
  LayoutPanel south_controls_panel;
  @UiField
  FlowPanel status_panel;
  @UiField
  RadioButton status_active;
  @UiField
  RadioButton status_inactive;
  @UiField
  FlowPanel action_button_panel;
  @UiField
  FlowPanel action_button_inner_panel;
  @UiField
  ImageButton save;
  @UiField
  ImageButton close;
  @UiField
  SmartTextBox name;
  @UiField
  SmartTextAreaBox description;
  @UiField
  CustomScrollPanel filter_builder_panel;
  /**
   * Provided means UiBinder uses this instance instead of creating one, so the constructor must
   * build it before createAndBindUi runs.
   */
  @UiField(provided = true)
  FilterBuilder filterBuilder;

  @UiField
  LayoutPanel center_layout_panel;

  @UiField
  CustomScrollPanel filter_info_panel;
  @UiField
  Label filterExpression;

  @UiField
  ImageButton newFilterAction;

  @UiField
  DockLayoutPanel table_panel;
  @UiField
  FlowPanel filterActionButtonsHolder;

  /**
   * Editor for the current selectedAction. showEditor replaces it each time the editor opens. It
   * stays null until the first open, which is why validate checks it.
   */
  FilterActionEditor actionEditor;


  //
  // Used to display help
  //
  private HTMLPanel contextualHelpHtmlPanel;

  //
  // Current selected filter set and filter
  //
  private FilterActionSet selectedSet;
  /**
   * Working action read by the editor and the save methods. fireSelection and newAction store
   * copies here, so form edits leave the table row untouched until a save response replaces it.
   * The row status buttons assign the row object itself.
   */
  private FilterAction selectedAction;

  // Event bus for save, delete and reorder events
  private EventBus eventBus = new SimpleEventBus();

  // Data provider used to load and persist filter actions
  private AbstractFilterActionBuilderDataProvider dataProvider;

  /**
   * Passed to the data provider whenever the table model asks for data.
   */
  private String service_name;

  /**
   * Localized labels for the action choices. The editor shows one radio button per entry, and the
   * first entry is the default for a new action. Only the Accept and Reject labels map back to
   * stored codes in transformFromLocale.
   */
  private String actions[] = new String[]
    {
      GeneralSettingsMessages.instance.mainPanelEditorAccept(),
      GeneralSettingsMessages.instance.mainPanelEditorReject()
    };
  private CustomAdvancedFlexCssResources customCss = CustomAdvancedFlexCssResources.INSTANCE;
  /**
   * Checked by removeAction and both move methods, which refuse to start while it is set.
   */
  private boolean busy_flag = false;
  private ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

  /**
   * Gates the operations and hideEditor; it is only read here and starts as true.
   */
  private boolean can_edit = true;

  /**
   * Template for new actions, built on the first newAction call. The close button compares an
   * unsaved new action with it to decide whether to ask before discarding.
   */
  private FilterAction emptyAction;

  private String moduleTag;

  /**
   * Computed once in the constructor; it decides which toolbar, editor and row buttons are
   * visible.
   */
  private boolean canWrite = false;

  /**
   * Filter fields given to the FilterBuilder, and also used to turn field identifiers into display
   * names in the expression column.
   */
  private Field[] fields;

  /**
   * Offers the Accept and Reject labels as the two action choices and delegates to the full
   * constructor.
   */
  public FilterActionBuilder (String service_name, Field fields[], AbstractFilterActionBuilderDataProvider comp, String moduleTag)
  {
    this (service_name, fields, comp, new String[]
      {
        GeneralSettingsMessages.instance.mainPanelEditorAccept(),
        GeneralSettingsMessages.instance.mainPanelEditorReject()
      }, moduleTag);
  }
  /**
   * The steps run in a fixed order. filterBuilder must exist before createAndBindUi, and the bound
   * fields must exist before initEditorPanel and bind. bind must create the table model before
   * refreshTable touches the table.
   */
  public FilterActionBuilder (String service_name, Field fields[], AbstractFilterActionBuilderDataProvider comp, String actions[], String moduleTag)
  {
    this.actions = actions;
    // Must be assigned before the write check below, because requestSecurityLevel reads moduleTag.
    this.moduleTag = moduleTag;
    this.fields = fields;

    // Check write rights
    canWrite = isAuthorizedForSecurityLevel (SecurityLevel.WRITE);

    customCss.css().ensureInjected();
    filterBuilder = new FilterBuilder (GeneralSettingsMessages.instance.mainPanelEditorFlowFiltering(), fields);
    filterBuilder.setOpcodeSelectFieldWidth (130);

    // Inject settings
    AppBundle.instance.settingsStyle().ensureInjected();

    // Builds the template and fills every @UiField; the panels used from here on exist only after
    // this call.
    initWidget (uiBinder.createAndBindUi (this));

    // Starts with the editor collapsed to zero height, the table at full height and the glass
    // panel hidden.
    initEditorPanel();

    // Inject style for the toolbar panel
    filterActionButtonsHolder.setStylePrimaryName (customCss.css().filterActionButtonsHolder());

    this.dataProvider = comp;
    this.service_name = service_name;
    // The provider keeps this builder and reports each result through the handle...Complete
    // methods instead of returning it.
    comp.setBuilder (this);

    // Users without write level get the new and save buttons hidden, not merely disabled.
    newFilterAction.setVisible (canWrite);
    newFilterAction.setImageResource (images.newButton(), images.newDisabled());
    save.setImageResource (images.ok(), images.okDisabled());
    close.setImageResource (images.cancel(), images.cancelDisabled());
    save.setVisible (canWrite);

    // Must run before refreshTable, since it creates the model and attaches it to the table.
    bind();

    // Shows the first page of the table and collapses the editor.
    refreshTable (true);

    // Bind layout update handler
    filterBuilder.getEventBus().addHandler (LayoutUpdateEvent.TYPE, new LayoutUpdateEvent.Handler()
    {
      public void onChange()
      {
        // When the filter tree changes size, the scroll panel around it recomputes its extent.
        filter_builder_panel.refresh();
      }
    });
  }

  //
  // Does nothing
  //
  private void setBusyFlag (boolean b)
  {
  }
  private boolean canEdit()
  {
    return can_edit;
  }
  private void bind()
  {
    // Matches text between escaped quotes, lazily, so each quoted pair is matched on its own. It
    // runs after HTML escaping, which is why it looks for &quot; instead of a literal quote.
    final RegExp quotedTextPattern = RegExp.compile ("(&quot;([\\s\\S]*?)&quot;)", "g");
    // Matches AND, OR or NAND with whitespace on both sides; group 2 is the bare keyword.
    final RegExp operatorPattern = RegExp.compile ("(\\s(AND|OR|NAND)\\s)", "g");

    // Double click on a row opens the editor. The columns get indices 0 to 6 in the order they are
    // added, and the header titles below rely on those indices.
    RowRenderer<FilterAction> rowRenderer = new RowRenderer<FilterAction>()
      {
        protected void onDoubleClick (TableEvent<FilterAction> event)
        {
          showEditor();
        }
      }
    .addCellRenderer (new CellRenderer<FilterAction>()
    {
      @Override
      public Object getContent (FilterAction object)
      {
        // Row number is the 1-based position in the model; the first row shows 1.
        return model.indexOf (object) + 1;
      }
    })
    .addCellRenderer (new CellRenderer<FilterAction>()
    {
      @Override
      public Object getContent (FilterAction object)
      {
        return object.getName();
      }
      @Override
      public String getCssClass (FilterAction object)
      {
        return customCss.css().titleColumn();
      }
    })
    .addCellRenderer (new CellRenderer<FilterAction>() // Description
    {
      @Override
      public Object getContent (FilterAction object)
      {
        return object.getDescription();
      }
      @Override
      public String getCssClass (FilterAction object)
      {
        return customCss.css().titleColumn();
      }
    })
    .addCellRenderer (new CellRenderer<FilterAction>()
    {
      @Override
      public Object getContent (FilterAction object)
      {
        // The default action carries no criterion, so it shows the "all" label instead of an
        // expression.
        if (object.isDefaultAction())
        {
          return GeneralSettingsMessages.instance.mainPanelEditorAll();
        }
        else
        {
          // Field identifiers in the criterion are replaced with display names from the field
          // list.
          String expr = CriterionPresenter.getDisplayName (getTresholdReplacementMap(), object.getCriterion());
          expr = SafeHtmlUtils.htmlEscape (expr == null ? "" : expr);
          // Text that was quoted, now escaped to &quot;, is shown in double quotes and coloured.
          // For example, &quot;abc&quot; becomes "abc" inside a blue span.
          expr = quotedTextPattern.replace (expr, "\"<span style=\"color: #3f48cc\">$2</span>\"");
          // Each operator with its surrounding spaces becomes a bold green span, and the spaces
          // are written back around it. For example, "a AND b" becomes "a", a span holding AND,
          // then "b".
          expr = operatorPattern.replace (expr, " <span style=\"font-weight: bold; color: green\">$2</span> ");
          return expr;
        }
      }

      @Override
      public String getCssClass (FilterAction object)
      {
        return customCss.css().expression();
      }

      // The content is rendered as HTML, which is why the expression is escaped before the span
      // markup is added.
      public boolean isUsingSafeHtml ()
      {
        return true;
      }
    })
    .addCellRenderer (new CellRenderer<FilterAction>()
    {
      @Override
      public Object getContent (FilterAction object)
      {
        // Stored codes ACCEPT and REJECT show their localized labels; any other value shows as
        // empty text.
        return transformToLocale (object.getAction());
      }
      @Override
      public String getCssClass (FilterAction object)
      {
        // Rows with the ACCEPT code get the accept class; every other code gets the reject class.
        return customCss.css().actionColumn() + " " + ("ACCEPT".equals (object.getAction()) ? customCss.css().accept()
            : customCss.css().reject());
      }
    })
    // Status column
    .addCellRenderer (new CellRenderer<FilterAction>()
    {
      @Override
      public Object getContent (final FilterAction object)
      {
        FlowPanel fp = new FlowPanel();
        // Only users with write level get the toggle buttons; everyone gets the text label.
        if (canWrite)
        {
          ImageButton disable = new ImageButton ("", images.active(), images.active());
          ImageButton enable = new ImageButton ("", images.inactive(), images.inactive());
          enable.setTransparent (true);
          disable.setTransparent (true);

          enable.setTitle (GeneralSettingsMessages.instance.mainPanelEditorActivate());
          disable.setTitle (GeneralSettingsMessages.instance.mainPanelEditorDeactivate());

          fp.add (enable);
          fp.add (disable);

          boolean isDefault = object.isDefaultAction();

          // For a normal action exactly one of the two buttons is visible. The default action has
          // no status, so it shows neither.
          enable.setVisible (!isDefault && object.isDisabled());
          disable.setVisible (!isDefault && !object.isDisabled());

          enable.addClickHandler (new ClickHandler()
          {
            public void onClick (ClickEvent event)
            {
              // The row object itself becomes selectedAction, not a copy, so the row changes at
              // once. statusSave then stores it without the validation that saveAction runs.
              table.setSelected (selectedAction = object);
              selectedAction.setDisabled (false);
              statusSave();
            }
          });
          disable.addClickHandler (new ClickHandler()
          {
            public void onClick (ClickEvent event)
            {
              table.setSelected (selectedAction = object);
              selectedAction.setDisabled (true);
              statusSave();
            }
          });
        }

        InlineHTML label = new InlineHTML (object.isDisabled() ? GeneralSettingsMessages.instance.mainPanelEditorInactive()
            : GeneralSettingsMessages.instance.mainPanelEditorActive());
        fp.add (label);
        return fp;
      }

      @Override
      public String getCssClass (FilterAction object)
      {
        return customCss.css().controls();
      }
    });

    rowRenderer
      .addCellRenderer (new CellRenderer<FilterAction>("controls")
    {
      @Override
      public Object getContent (final FilterAction object)
      {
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

        edit.setTitle (canWrite ? GeneralSettingsMessages.instance.mainPanelEditorEdit() : GeneralSettingsMessages.instance.mainPanelEditorViewDetails());
        remove.setTitle (GeneralSettingsMessages.instance.mainPanelEditorRemove());
        moveUp.setTitle (GeneralSettingsMessages.instance.mainPanelEditorMoveUp());
        moveDown.setTitle (GeneralSettingsMessages.instance.mainPanelEditorMoveDown());

        fp.add (edit);
        fp.add (remove);
        fp.add (moveUp);
        fp.add (moveDown);

        // Position is taken from selectedSet's list, not from the model, so rows need a loaded
        // set. With three actions, index 0 disables move up and index 2 disables move down.
        FilterActionSet set = selectedSet;
        boolean isLast = set.getActions().indexOf (object) == set.getActions().size() - 1;
        boolean isFirst = set.getActions().indexOf (object) == 0;
        boolean isDefault = object.isDefaultAction();
        boolean canMoveDown = !isLast && set.getActions().indexOf (object) < set.getActions().size() - 1;

        // The default action can be edited or viewed but is never offered for removal or moving.
        remove.setVisible (canWrite && !isDefault);
        moveUp.setEnabled (!isFirst);
        moveUp.setVisible (canWrite && !isDefault);
        moveDown.setEnabled (canMoveDown);
        moveDown.setVisible (canWrite && !isDefault);

        // Handlers
        edit.addClickHandler (new ClickHandler()
        {
          public void onClick (ClickEvent event)
          {
            table.setSelected (selectedAction = object);
            // The editor is built in a deferred command, after the current click handling has
            // finished.
            Scheduler.get().scheduleDeferred (new Scheduler.ScheduledCommand()
            {
              public void execute ()
              {
                showEditor();
              }
            });
          }
        });

        remove.addClickHandler (new ClickHandler()
        {
          public void onClick (final ClickEvent event)
          {
            table.setSelected (selectedAction = object);
            String text = GeneralSettingsMessages.instance.popupRemovingFilter (selectedAction.getName());

            // Removal happens only when the user answers Yes in the warning dialog.
            AdvancedInfoDialog aid = new AdvancedInfoDialog (text, AdvancedInfoDialog.Level.WARN,
                AdvancedInfoDialog.AdvancedDialogType.YESNO);
            aid.setTitle (GeneralSettingsMessages.instance.popupRemoveFlowFilter());
            aid.hideCloseButton();
            aid.setGlassEnabled (true);
            aid.addYesClickHandler (new AdvancedDialogClickHandler()
            {
              public void onClick ()
              {
                removeAction();
              }
            });
            aid.show();
          }
        });

        moveUp.addClickHandler (new ClickHandler()
        {
          public void onClick (ClickEvent event)
          {
            table.setSelected (selectedAction = object);
            moveActionUp();
          }
        });

        moveDown.addClickHandler (new ClickHandler()
        {
          public void onClick (ClickEvent event)
          {
            table.setSelected (selectedAction = object);
            moveActionDown();
          }
        });

        return fp;
      }
    });

    // Titles follow the order in which the columns were added: number, name, description,
    // expression, action, status and controls.
    rowRenderer.getCellRenderer (0).setHeaderTitle ("#");
    rowRenderer.getCellRenderer (1).setHeaderTitle (GeneralSettingsMessages.instance.mainPanelTableFilterName());
    rowRenderer.getCellRenderer (2).setHeaderTitle (GeneralSettingsMessages.instance.mainPanelTableDescription());
    rowRenderer.getCellRenderer (3).setHeaderTitle (GeneralSettingsMessages.instance.mainPanelTableExpression());
    rowRenderer.getCellRenderer (4).setHeaderTitle (GeneralSettingsMessages.instance.mainPanelTableFilterAction());
    rowRenderer.getCellRenderer (5).setHeaderTitle (GeneralSettingsMessages.instance.mainPanelTableStatus());
    rowRenderer.getCellRenderer (6).setHeaderTitle (GeneralSettingsMessages.instance.mainPanelTableAction());

    rowRenderer.enableClassHandlersForEvents (2);

    model = new TableModel<FilterAction> (rowRenderer);
    // The model asks the provider for the whole set of this service. The rows arrive later through
    // handleFilterActionSetLoadingComplete, not as a return value.
    model.setDataProvider (new DataProvider<FilterAction>()
    {
      protected void loadData (Request request)
      {
        dataProvider.getFilterActionSet (service_name);
      }
    });

    newFilterAction.addClickHandler (new ClickHandler()
    {
      public void onClick (ClickEvent event)
      {
        newAction();
      }
    });

    save.addClickHandler (new ClickHandler()
    {
      public void onClick (ClickEvent event)
      {
        saveAction();
      }
    });
    close.addClickHandler (new ClickHandler()
    {
      @Override
      public void onClick (ClickEvent event)
      {
        // Pick the message depending on whether the action is new or edited
        String dialogMsg = null;
        // Id 0 marks an action that was never persisted, so the new-filter message is used instead
        // of the edit message.
        if (selectedAction.getId() != 0)
        {
          dialogMsg = GeneralSettingsMessages.instance.popupClosingEditOperation (model.getSelected().getName());
        }
        else
        {
          dialogMsg = GeneralSettingsMessages.instance.popupCloseAddNewFilter();
        }

        // Check if contents of selected filter has been modified
        FilterAction comparison = selectedAction.getId() == 0 && !selectedAction.isDefaultAction()
            ? emptyAction
            : model.getSelected();

        // Default action carries no criterion
        if (selectedAction.isDefaultAction())
        {
          selectedAction.setCriterion (null);
        }

        // An unchanged action closes the editor at once; a changed one needs confirmation first.
        // For a new action the comparison is emptyAction, which newAction set equal to the fresh
        // action.
        if (!selectedAction.equals (comparison))
        {
          AdvancedInfoDialog aid = new AdvancedInfoDialog (dialogMsg, AdvancedInfoDialog.Level.WARN,
              AdvancedInfoDialog.AdvancedDialogType.YESNO);
          aid.addYesClickHandler (new AdvancedDialogClickHandler()
          {
            public void onClick ()
            {
              hideEditor();
            }
          });
          aid.setGlassEnabled (true);
          aid.setTitle (selectedAction.getId() != 0 ? GeneralSettingsMessages.instance.popupClosingEditOperationTitle()
              : GeneralSettingsMessages.instance.popupCloseAddTitle());
          aid.hideCloseButton();
          aid.show();
        }
        else
        {
          hideEditor();
        }
      }
    });

    table.addSelectionEventHandler (new SelectionEvent.Handler()
    {
      public void onSelect (SelectionEvent event)
      {
        fireSelection();
      }
    });

    table.setTheme (MediaTableBundle.instance);

    // The status radio buttons change only the working copy; the change is stored when the editor
    // saves.
    status_active.addClickHandler (new ClickHandler()
    {
      @Override
      public void onClick (ClickEvent event)
      {
        selectedAction.setDisabled (false);
      }
    });
    status_inactive.addClickHandler (new ClickHandler()
    {
      @Override
      public void onClick (ClickEvent event)
      {
        selectedAction.setDisabled (true);
      }
    });

    // Change events write the field text into the working copy, so saveAction reads the values
    // from selectedAction, not from the widgets.
    name.addChangeHandler (new ChangeHandler()
    {
      @Override
      public void onChange (ChangeEvent event)
      {
        selectedAction.setName (((TextBox) event.getSource()).getText());
      }
    });
    description.addChangeHandler (new ChangeHandler()
    {
      @Override
      public void onChange (ChangeEvent event)
      {
        selectedAction.setDescription (((TextArea) event.getSource()).getText());
      }
    });

    // The model is attached last, once its data provider is in place.
    table.setTableModel (model);
  }

  /**
   * Editor field validators throw InvalidInputException. After them the filter tree is checked,
   * and its result is returned.
   */
  public boolean validate() throws ValidationException, InvalidInputException
  {
    if (actionEditor != null)
    {
      actionEditor.validate();
    }
    boolean ok = true;
    return ok &= filterBuilder.validateTree();
  }
  public String getServiceName()
  {
    return service_name;
  }
  public EventBus getEventBus ()
  {
    return eventBus;
  }

  /**
   * Goes to the first page and collapses the editor; the argument is not read.
   */
  public void refreshTable(boolean noCache)
  {
    table.firstPage();
    hideEditor();
  }

  /**
   * Clears the row selection in the model.
   */
  public void clearSelection()
  {
    model.clearSelection();
  }
  //
  // Operations
  //
  public boolean newAction ()
  {
    // Permission is checked first; without write level a critical message is shown and false
    // returned.
    try
    {
      requestSecurityLevel (SecurityLevel.WRITE);

      if (!canEdit())
        return false;

      // The template is built only once. Later calls reuse it, so every new action starts from the
      // same content.
      boolean has_empty = emptyAction != null;
      if (!has_empty)
      {
        // Create new empty
        CompositeCriterion initComp = new CompositeCriterion();
        initComp.addCriterion (new SimpleCriterion());
        // The new action's code is the stored form of the first choice, for example ACCEPT when
        // actions[0] is the Accept label. It is empty when there are no choices.
        String action = (actions.length > 0 ? transformFromLocale (actions[0]) : "");
        emptyAction = new FilterAction ("", action, initComp);
      }

      selectedAction = emptyAction.clone();
      // Ordering is one above the set's current maximum, so a set whose maximum is 5 gives 6. This
      // needs selectedSet to be loaded.
      selectedAction.setOrdering (selectedSet.getMaxOrderingNumber() + 1);
      selectedAction.setOwner (selectedSet);

      showEditor();

      // On the first call the template becomes a copy of the action as prepared above, so closing
      // an untouched new action finds nothing changed.
      if (!has_empty)
      {
        // Override empty if wasn't found
        emptyAction = selectedAction.clone();
      }
      return true;
    }
    catch (InsufficientPriviledgesException e)
    {
      Framework.fireEvent (new MessageEvent (MessageType.CRITICAL, e.getMessage()));
      return false;
    }
  }
  /**
   * Checks run in order: edit flag, write permission, field and tree validation, description, and
   * then the rule that a normal action needs at least one sub-criterion.
   */
  public boolean saveAction()
  {
    if (!canEdit())
      return false;

    try
    {
      // Validate credentials
      requestSecurityLevel (SecurityLevel.WRITE);

      // The default action skips field and tree validation, because it only carries a choice of
      // action.
      if (!selectedAction.isDefaultAction())
        validate();

      // Check description field
      String description = selectedAction.getDescription();
      // The description check also applies to the default action, before its description is
      // overwritten below.
      if (description == null || description.isEmpty())
        throw new ValidationException (GeneralSettingsMessages.instance.mainPanelEditorEnterFilterDescription());

      setBusyFlag (true);

      selectedAction.setOwner (selectedSet);

      if (selectedAction.isDefaultAction())
      {
        // The default action always gets ordering 999 and the fixed default description, and its
        // code is copied into the set's default.
        selectedAction.setOrdering (999);
        selectedAction.setDescription (GeneralSettingsMessages.instance.mainPanelEditorDefault1());
        selectedSet.setDefaultAction (selectedAction.getAction());
      }
      else if (!((CompositeCriterion) selectedAction.getCriterion()).hasSubCriterions())
      {
        // In case criterion is not default - add must have subcriterions
        throw new ValidationException (GeneralSettingsMessages.instance.mainPanelEditorDefaultActionNotPermitted());
      }

      // Only the request is sent here; the table is updated later in handleSaveComplete.
      dataProvider.saveFilterAction (selectedAction);

      return true;
    }
    catch (InvalidInputException e)
    {
      setBusyFlag (false);
      // Invalid input and failed validation show warnings; a missing permission shows a critical
      // message.
      Framework.fireEvent (new MessageEvent (MessageType.WARNING, e.getMessage()));
    }
    catch (ValidationException e)
    {
      setBusyFlag (false);
      Framework.fireEvent (new MessageEvent (MessageType.WARNING, e.getMessage()));
    }
    catch (InsufficientPriviledgesException e)
    {
      Framework.fireEvent (new MessageEvent (MessageType.CRITICAL, e.getMessage()));
    }
    // Reached only after one of the exceptions above has been caught and reported.
    return false;
  }
  /**
   * Stores the working action as it is. Used by the row status buttons, it skips validation and
   * the description check.
   */
  public boolean statusSave()
  {
    if (!canEdit())
      return false;

    try
    {
      // Validate credentials
      requestSecurityLevel (SecurityLevel.WRITE);

      setBusyFlag (true);

      selectedAction.setOwner (selectedSet);
      dataProvider.saveFilterAction (selectedAction);

      return true;
    }
    catch (InsufficientPriviledgesException e)
    {
      Framework.fireEvent (new MessageEvent (MessageType.CRITICAL, e.getMessage()));
      return false;
    }
  }
  /**
   * Removes the row selected in the model, which the remove button set just before asking for
   * confirmation.
   */
  public boolean removeAction()
  {
    try
    {
      requestSecurityLevel (SecurityLevel.WRITE);

      if (!canEdit())
        return false;

      FilterAction action = model.getSelected();

      // Check if this record was already persisted
      if (action.getId() != 0)
      {
        // Actual persisted changes made in DB

        if (busy_flag)
          return false;
        // Persisted rows are deleted through the provider, and the model changes only in
        // handleRemoveComplete.
        setBusyFlag (true);

        enableButtons (false);
        dataProvider.removeFilterAction (action);
      }
      else
      {
        // An unsaved action has nothing to delete remotely, so the selection is cleared and the
        // editor closes.
        model.clearSelection();
        newFilterAction.setEnabled (true);
        hideEditor();
      }
      return true;
    }
    catch (InsufficientPriviledgesException e)
    {
      Framework.fireEvent (new MessageEvent (MessageType.CRITICAL, e.getMessage()));
      return false;
    }
  }
  /**
   * Swaps the selected row with the one above it through the provider; the reordered set comes
   * back in handleMoveUpComplete.
   */
  public boolean moveActionUp()
  {
    try
    {
      requestSecurityLevel (SecurityLevel.WRITE);

      if (busy_flag || !canEdit())
        return false;

      // Find element to swap
      // Switch selected with previous ins set
      int selIndex = model.getSelectedIndex();
      // The first row cannot move up. No selection gives -1, which is refused as well.
      if (selIndex <= 0)
        return false;

      // Record being changed
      FilterAction current = model.get (selIndex);

      // Turning to this record
      FilterAction swap = model.get (selIndex - 1);

      // Make sure that records are already persisted
      // - sanity check for DB
      // - sanity check for delayed operations
      if (current.getId() == 0 || swap.getId() == 0)
        return false;

      enableButtons (false);

      setBusyFlag (true);

      dataProvider.moveUpFilterAction (current, swap);

      return true;
    }
    catch (InsufficientPriviledgesException e)
    {
      Framework.fireEvent (new MessageEvent (MessageType.CRITICAL, e.getMessage()));
      return false;
    }
  }
  public boolean moveActionDown()
  {
    try
    {
      requestSecurityLevel (SecurityLevel.WRITE);

      if (busy_flag || !canEdit())
        return false;

      // Find element to swap
      // Switch selected with next in set
      int selIndex = model.getSelectedIndex();
      // The last row in the model cannot move down.
      if (selIndex == model.size() - 1)
        return false;

      // Record being changed
      FilterAction current = model.get (selIndex);

      // Turning to this record
      FilterAction swap = model.get (selIndex + 1);

      // Make sure that records are already persisted
      // - sanity check for DB
      // - sanity check for delayed operations
      if (current.getId() == 0 || swap.getId() == 0)
        return false;

      setBusyFlag (true);

      enableButtons (false);

      dataProvider.moveDownFilterAction (current, swap);

      return true;
    }
    catch (InsufficientPriviledgesException e)
    {
      Framework.fireEvent (new MessageEvent (MessageType.CRITICAL, e.getMessage()));
      return false;
    }
  }
  //
  // Events and editor management
  //
  private void fireSelection()
  {
    // Reacts to a table selection by loading a copy of the row into selectedAction. An empty
    // selection leaves selectedAction unchanged.
    selectedAction = model.getSelected();

    if (selectedAction == null)
      return;

    // Cloning to avoid inline modification
    selectedAction = selectedAction.clone();

    // Fire handling
    handleFilterActionLoadingComplete (true, selectedAction);
  }

  /**
   * Builds a fresh editor for selectedAction and then animates the layout: the editor takes the
   * top half and the table the bottom half.
   */
  private void showEditor()
  {
    actionEditor = new FilterActionEditor (selectedAction);
    main_layout_panel.setWidgetTopBottom (editor_dock, 0, Style.Unit.PCT, 50, Style.Unit.PCT);
    main_layout_panel.setWidgetTopBottom (table_panel, 50, Style.Unit.PCT, 0, Style.Unit.PCT);
    main_layout_panel.setWidgetVisible (glass_panel, true);

    // After the slide, the scroll panels and the table recompute their sizes, and focus goes to
    // the name field.
    main_layout_panel.animate (EDITOR_ANIMATION_DURATION, new Layout.AnimationCallback()
    {
      public void onAnimationComplete()
      {
        filter_builder_panel.refresh();
        table.activate();
        filter_info_panel.refresh();

        name.setFocus (true);
      }

      public void onLayout (Layout.Layer layer, double progress)
      {}
    });
  }

  /**
   * Sets the closed layout right away with no animation: a top of 0% and a bottom of 100% give the
   * editor zero height while the table fills the panel.
   */
  private void initEditorPanel()
  {
    main_layout_panel.setWidgetVisible (glass_panel, false);
    main_layout_panel.setWidgetTopBottom (editor_dock, 0, Style.Unit.PCT, 100, Style.Unit.PCT);
    main_layout_panel.setWidgetTopBottom (table_panel, 0, Style.Unit.PCT, 0, Style.Unit.PCT);
    main_layout_panel.forceLayout();
  }
  /**
   * Animates back to the closed layout used by initEditorPanel.
   */
  public void hideEditor()
  {
    if (!canEdit())
      return;

    main_layout_panel.setWidgetVisible (glass_panel, false);
    main_layout_panel.setWidgetTopBottom (editor_dock, 0, Style.Unit.PCT, 100, Style.Unit.PCT);
    main_layout_panel.setWidgetTopBottom (table_panel, 0, Style.Unit.PCT, 0, Style.Unit.PCT);

    main_layout_panel.animate (EDITOR_ANIMATION_DURATION);
  }

  /**
   * Sets the enabled state of each button passed in.
   */
  private void enableButtons (boolean enabled, ImageButton... buttons)
  {
    for (ImageButton b : buttons)
    {
      b.setEnabled (enabled);
    }
  }

  /**
   * Returns the set whose actions are currently shown.
   */
  public FilterActionSet getFilterSet ()
  {
    return selectedSet;
  }

  /**
   * Also recomputes the set's maximum ordering, so newAction numbers new actions after the loaded
   * ones.
   */
  public void setFilterSet (FilterActionSet set)
  {
    this.selectedSet = set;
    this.selectedSet.updateMaxOrderingNumber();
  }

  /**
   * This panel is shown only while the model has no rows, as checked in showOrHideContextualHelp.
   */
  public void setContextualHelpHtmlPanel (HTMLPanel noItemHtmlPanel)
  {
    this.contextualHelpHtmlPanel = noItemHtmlPanel;
  }

  /*
   * VALIDATION RULES
   */

  public void setValidationRules (List<Rule> rules)
  {
    // Adds the rules to the filter tree validator used by validateTree.
    filterBuilder.getValidator().addRules (rules);
  }

  public void setValidationRules (Rule... rules)
  {
    // Adds the rules to the filter tree validator, the same as the list form.
    filterBuilder.getValidator().addRules (Arrays.asList (rules));
  }

  /**
   * CASCADE RESPONSE HANDLING
   */


  private FilterAction createDefaultActionFromSet (FilterActionSet set)
  {
    // Builds the synthetic last row from the set's default code. Its ordering is 999 and it has no
    // criterion, so the expression column shows the "all" label.
    FilterAction defaultAction = new FilterAction (GeneralSettingsMessages.instance.mainPanelEditorDefault1(),
        set.getDefaultAction(),
        null);
    defaultAction.setOrdering (999);
    defaultAction.setIsDefaultAction (true);
    defaultAction.setName (GeneralSettingsMessages.instance.mainPanelEditorDefault1());
    defaultAction.setOwner (set);
    return defaultAction;
  }

  /**
   * Applies the result of saveAction or statusSave: a returned action is inserted or replaced in
   * both the model and selectedSet, and then the editor closes and the table reloads.
   */
  @Override
  public void handleSaveComplete (boolean success, SaveFilterActionResponse response)
  {
    // Unset busy flag
    setBusyFlag (false);

    // Process response
    if (success)
    {
      FilterAction filterAction = response.getFilterAction();
      if (filterAction != null)
      {
        // On an update the selected table index picks the row to replace, and the same index is
        // used in selectedSet's list, which relies on the two staying aligned.
        int selectedIndex = table.getSelectedIndex();

        // The action is inserted when the response marks an insertion or when no row is selected.
        if (response.isInsertion() || selectedIndex <= -1)
        {
          // Keep the default action last and add before it
          try
          {
            if (!filterAction.isDefaultAction())
            {
              // Append add new element before default action
              int index = model.size() - 1;
              // With three actions plus the default row the model size is 4, so index 3 places the
              // new action just before the default row. The set's list, which holds no default,
              // has three entries, so adding at index 3 appends it.
              model.add (index, filterAction);
              selectedSet.getActions().add (index, filterAction);
            }
            else
            {
              selectedSet.setDefaultAction (filterAction.getAction());
              // A saved default action replaces the last row and updates the set's default code.
              model.set (model.size() - 1, filterAction);
            }
          }
          catch (IndexOutOfBoundsException e)
          {
            // An empty model gives index -1 above, which makes the insert throw, so the action is
            // appended instead.
            model.add (filterAction);
            selectedSet.getActions().add (filterAction);
          }
        }
        else
        {
          // update record
          model.set (selectedIndex, filterAction);

          // Refresh in internal set
          selectedSet.getActions().set (selectedIndex, filterAction);
        }

        // Selects the saved row before the bus event, the editor close and the reload.
        table.setSelected (filterAction);

        // Update set max ordinal
        selectedSet.updateMaxOrderingNumber();

        newFilterAction.setEnabled (true);

        // Fire event
        eventBus.fireEvent (new SaveEvent());

        // Check 'No data' flag
        showOrHideContextualHelp();

        hideEditor();

        // Reload
        refreshTable (true);
      }
      else
      {
        // A success without an action reports an error only when the response carries one.
        if (response.hasError())
        {
          MessageEvent msg = new MessageEvent (MessageType.WARNING, response.getError());
          Framework.fireEvent (msg);
          enableButtons (true);
        }
      }
    }
    else if (response != null)
    {
      // On failure the response error is shown as a warning.
      MessageEvent msg = new MessageEvent (MessageType.WARNING, response.getError());
      Framework.fireEvent (msg);
      enableButtons (true);
    }
  }

  /**
   * On success the action leaves both the model and the set, and the maximum ordering is
   * recomputed for the next new action.
   */
  @Override
  public void handleRemoveComplete (boolean success, FilterAction filterAction)
  {
    setBusyFlag (false);

    if (success)
    {
      enableButtons (false);
      model.remove (filterAction);
      selectedSet.removeAction (filterAction);
      selectedSet.updateMaxOrderingNumber();

      model.clearSelection();

      newFilterAction.setEnabled (true);

      // Fire event
      eventBus.fireEvent (new DeleteEvent());

      // Check 'No data' flag
      showOrHideContextualHelp();

      // Reload
      refreshTable (true);
    }
    else
    {
      enableButtons (true);
    }
  }

  /**
   * The model is rebuilt from the returned set plus a new default row. The selection moves up one
   * position so it follows the moved action: a selection at 2 becomes 1.
   */
  @Override
  public void handleMoveUpComplete (boolean success, FilterActionSet response)
  {
    setBusyFlag (false);

    if (success)
    {
      // Simulate moveUp
      int selIndex = table.getSelectedIndex();

      enableButtons (true);
      setFilterSet (response);
      model.clear();
      model.addAll (response.getActions());

      // Append default config filter
      model.add (createDefaultActionFromSet (response));

      // New selection
      table.setSelected (model.get (selIndex - 1));

      // Fire reorder event
      eventBus.fireEvent (new ReorderEvent (ReorderEvent.ReorderType.MOVE_UP));
    }
    else
    {
      enableButtons (true);
    }
  }
  /**
   * The same rebuild as for a move up, except the selection moves down one position: a selection
   * at 1 becomes 2.
   */
  @Override
  public void handleMoveDownComplete (boolean success, FilterActionSet response)
  {
    setBusyFlag (false);

    if (success)
    {
      // Simulate moveDown
      int selIndex = table.getSelectedIndex();

      enableButtons (true);
      setFilterSet (response);
      model.clear();
      model.addAll (response.getActions());

      // Append default config filter
      model.add (createDefaultActionFromSet (response));

      // New selection
      table.setSelected (model.get (selIndex + 1));

      // Fire reorder event
      eventBus.fireEvent (new ReorderEvent (ReorderEvent.ReorderType.MOVE_DOWN));
    }
    else
    {
      enableButtons (true);
    }
  }

  /**
   * The returned set becomes selectedSet, and its actions fill the model followed by the synthetic
   * default row. On failure the model keeps its rows.
   */
  @Override
  public void handleFilterActionSetLoadingComplete (boolean success, FilterActionSet response)
  {
    setBusyFlag (false);

    if (success)
    {
      model.clear();
      FilterActionSet set = response;
      setFilterSet (set);
      model.addAll (set.getActions());

      // Append default config filter
      model.add (createDefaultActionFromSet (response));

      // Check 'No data' flag
      showOrHideContextualHelp();
    }
  }

  /**
   * Only the busy flag is touched; the loaded action itself is not used here.
   */
  @Override
  public void handleFilterActionLoadingComplete (boolean success, FilterAction response)
  {
    setBusyFlag (false);
  }

  /**
   * Lets outside code listen to row selection in the table.
   */
  public HandlerRegistration addSelectionChangeHandler (SelectionEvent.Handler handler)
  {
    return table.addSelectionEventHandler (handler);
  }

  /**
   * The three add...Handler methods register on this builder's own bus, which fires after
   * successful reorder, delete and save responses.
   */
  public HandlerRegistration addReorderHandler (ReorderEvent.Handler handler)
  {
    return eventBus.addHandler (ReorderEvent.TYPE, handler);
  }

  public HandlerRegistration addDeleteHandler (DeleteEvent.Handler handler)
  {
    return eventBus.addHandler (DeleteEvent.TYPE, handler);
  }

  public HandlerRegistration addSaveHandler (SaveEvent.Handler handler)
  {
    return eventBus.addHandler (SaveEvent.TYPE, handler);
  }

  private void showOrHideContextualHelp()
  {
    // Help is shown only while the model is empty; after a successful load the default row keeps
    // the size at least 1.
    if (contextualHelpHtmlPanel != null)
      contextualHelpHtmlPanel.setVisible (model.size() == 0);
  }

  /*
   * SECURITY LEVEL CHECK
   */

  private void requestSecurityLevel (SecurityLevel level) throws InsufficientPriviledgesException
  {
    // Validate credentials
    if (moduleTag == null ||
        moduleTag.trim().isEmpty() ||
        level.getLevel() > Framework.getCredentials().getModulePermission (moduleTag).getLevel())
      throw new InsufficientPriviledgesException();
  }

  /**
   * True when a non-blank moduleTag is set and the module's permission level is at least the
   * requested one. For example, WRITE passes when the module level equals or exceeds WRITE's
   * level.
   */
  public boolean isAuthorizedForSecurityLevel (SecurityLevel level)
  {
    try
    {
      requestSecurityLevel (level);
      return true;
    }
    catch (InsufficientPriviledgesException e)
    {
      return false;
    }
  }

  //
  // Handle edit form behaviour
  //
  class FilterActionEditor
  {
    /**
     * Used to name this editor's radio group "action" plus this number.
     */
    private int uniqId = ++autoId;
    private RadioButton[] radioButtons;

    /**
     * Fills the shared form widgets from the given action, adds validators, builds the action
     * radio buttons, and lays out the editor for a default or a normal action.
     */
    public FilterActionEditor (final FilterAction action)
    {
      String filterName = action.isDefaultAction() ? GeneralSettingsMessages.instance.mainPanelEditorDefault() : action.getName();

      String text;
      // The title is chosen in order: unsaved normal action, then write level (edit), otherwise a
      // details view.
      if (action.getId() == 0 && !action.isDefaultAction())
      {
        text = GeneralSettingsMessages.instance.mainPanelEditorAddingNewFilter();
      }
      else if (canWrite)
      {
        text = GeneralSettingsMessages.instance.mainPanelEditorEditingFilter (filterName);
      }
      else
      {
        text = GeneralSettingsMessages.instance.mainPanelEditorFilterDetails (filterName);
      }

      editor_title.setText (text);

      // The name is limited by a length validator with bounds 1 and 20, and the default action's
      // label is not accepted as a name.
      name.addValidator (new LengthValidator (1, 20));
      name.addValidator (new NotAllowedValuesValidator (false, new String[] {GeneralSettingsMessages.instance.mainPanelEditorDefault1()}));

      // Names must be unique, ignoring case, among all table rows except the row whose id equals
      // selectedAction's. For example, "web" is rejected when another row is named "Web".
      name.addValidator (new ValueValidator()
      {
        public String validate (String value)
        {
          int rowCount = table.getTableModel().getRowCount();
          for (int i = 0; i < rowCount; i++)
          {
            FilterAction filterAction = (FilterAction) table.getTableModel().get (i);
            String name = filterAction.getName();
            if ((selectedAction == null || filterAction.getId() != selectedAction.getId()) && value.equalsIgnoreCase (name))
            {
              return GeneralSettingsMessages.instance.mainPanelEditorNameAlreadyExists();
            }
          }
          return null;
        }
      });
      description.addValidator (new NotEmptyValidator());

      // One radio button per action choice, all in one group so only one can be checked.
      radioButtons = new RadioButton[actions.length];

      // Checks the status radio button that matches the action's disabled flag.
      RadioButton status_to_check = action.isDisabled() ? status_inactive : status_active;

      status_to_check.setValue (true);

      // Create buttons
      action_button_inner_panel.clear();
      // Old buttons are removed from the panel first, so each new editor shows only its own group.
      for (int i = 0; i < actions.length; i++)
      {
        // Create
        final RadioButton radioButton = radioButtons[i] = new RadioButton ("action" + uniqId, actions[i]);

        // Add to layout
        action_button_inner_panel.add (radioButton);

        String actionLocalized = transformToLocale (action.getAction());

        // The button whose label matches the action's stored code starts checked.
        if (radioButton.getText().equals (actionLocalized))
          radioButton.setValue (true);

        // Attach click handler
        radioButtons[i].addClickHandler (new ClickHandler()
        {
          @Override
          public void onClick (ClickEvent event)
          {
            // Clicking converts the label back to a stored code and writes it into the action
            // given to the editor.
            String dbAction = FilterActionBuilder.this.transformFromLocale (((RadioButton) event.getSource()).getText());
            action.setAction (dbAction);
          }
        });
      }

      name.setText (action.getName());
      description.setText (action.getDescription());

      name.clearVadidationMessage();
      description.clearVadidationMessage();

      // Loads the criterion into the filter tree; the default action passes null here.
      filterBuilder.load ((CompositeCriterion) action.getCriterion());

      // For the default action the criterion area, the status choice and the expression are
      // hidden, leaving only the action choice.
      editor_dock.setWidgetVisible (center_layout_panel, !action.isDefaultAction());

      south_controls_panel.setWidgetVisible (status_panel, !action.isDefaultAction());

      filterExpression.setVisible (!action.isDefaultAction());

      // The default action moves the controls near the top and spans the action buttons across the
      // full width. Normal actions keep the controls at the bottom with a 370 px left offset
      // beside the status choice.
      if (action.isDefaultAction())
      {
        // Set editor heights
        editor_dock.setWidgetTopHeight (south_controls_panel, 80, Style.Unit.PX, 40, Style.Unit.PX);

        // Transform default action panel
        south_controls_panel.setWidgetLeftRight (action_button_panel, 0, Style.Unit.PCT, 0, Style.Unit.PCT);
      }
      else
      {
        // Set editor heights
        editor_dock.setWidgetBottomHeight (south_controls_panel, 40, Style.Unit.PX, 40, Style.Unit.PX);

        // Transform default action panel
        south_controls_panel.setWidgetLeftRight (action_button_panel, 370, Style.Unit.PX, 0, Style.Unit.PCT);
      }

      // Forces both panels to apply the new constraints immediately.
      main_layout_panel.forceLayout();
      south_controls_panel.forceLayout();
    }

    /**
     * Validates the name and description against the validators added in the editor's constructor.
     */
    public void validate() throws InvalidInputException
    {
      name.validate();
      description.validate();
      // The filter tree is validated by the enclosing builder
    }

    public SmartTextBox getDescription ()
    {
      return name;
    }

    /**
     * Returns the builder's shared filter tree widget.
     */
    public FilterBuilder getFilterBuilder ()
    {
      return filterBuilder;
    }
  }

  interface FilterActionBuilderUiBinder extends UiBinder<Widget, FilterActionBuilder>
  {}

  /**
   * Recomputes sizes of the filter scroll panel and the table when this view becomes active.
   */
  public void activate()
  {
    filter_builder_panel.refresh();
    table.activate();
  }

  /**
   * Returns the table that shows the actions.
   */
  public Table getTable()
  {
    return table;
  }

  /**
   * Turns a stored code into its localized label; an unknown code gives an empty string.
   */
  private String transformToLocale (String action)
  {
    if ("ACCEPT".equals (action))
    {
      return GeneralSettingsMessages.instance.mainPanelEditorAccept();
    }
    if ("REJECT".equals (action))
    {
      return GeneralSettingsMessages.instance.mainPanelEditorReject();
    }
    return "";

  }

  /**
   * Inverse of transformToLocale: only the Accept and Reject labels map to ACCEPT and REJECT, and
   * anything else gives an empty string.
   */
  private String transformFromLocale (String actionLocalized)
  {
    if (GeneralSettingsMessages.instance.mainPanelEditorAccept().equals (actionLocalized))
    {
      return "ACCEPT";
    }
    if (GeneralSettingsMessages.instance.mainPanelEditorReject().equals (actionLocalized))
    {
      return "REJECT";
    }
    return "";
  }

  /**
   * Builds a new map from field identifier to display name on each call. A duplicate identifier
   * keeps the later field's name.
   */
  private Map<String, String> getTresholdReplacementMap ()
  {
    Map<String, String> replacementMap = new HashMap<String, String>();
    for (Field field : fields)
    {

      replacementMap.put (field.getIdentifier(), field.getDisplayName());
    }
    return replacementMap;
  }




}
