/*
 * Edits the media module's server-side properties through six validated text boxes, a status line,
 * and save and cancel buttons. The constructor sets the range validators and starts an
 * asynchronous fetch, and each server response stores its copy in current and redraws the boxes
 * from it. Save reads and validates the boxes into a new MediaProperties and sends it. Cancel
 * compares the boxes with current and restores them, asking first when something differs. Users
 * without WRITE permission on "medianet" see no buttons and, once the fetch returns, disabled
 * fields.
 */
package rs.zendenix.icmynet.media.client.view.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.media.client.properties.MediaPropertiesGetCommand;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesGetResponse;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesSetCommand;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesSetResponse;
import rs.zendenix.icmynet.media.client.view.settings.MediaSettings;
import rs.zendenix.icmynet.media.shared.MediaProperties;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog;
import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.input.SmartTextBox;
import rs.zendenix.icmynet.view.commons.input.validator.DoubleInRangeValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NumberInRangeValidator;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;

public class MediaPropertiesTab extends Composite {
    interface Binder extends UiBinder<Widget, MediaPropertiesTab> {}

    private static Binder uiBinder = GWT.create(Binder.class);

    @UiField
    SmartTextBox socketPort;

    @UiField
    SmartTextBox interval;

    @UiField
    SmartTextBox refresh;

    @UiField
    SmartTextBox cleanup;

    @UiField
    SmartTextBox days;

    @UiField
    SmartTextBox gigabytes;

    @UiField
    Label status;

    @UiField
    ImageButton save;

    @UiField
    ImageButton cancel;

    /**
     * Last properties received from the server. It is null until the first response that carries
     * properties, and it is left unchanged when a response has none.
     */
    private MediaProperties current;

    public MediaPropertiesTab() {
        initWidget(uiBinder.createAndBindUi(this));

        ButtonClientBundle images = GWT.create(ButtonClientBundle.class);

        save.setImageResource(images.ok());
        cancel.setImageResource(images.cancel());

        // Each box checks its range when it loses focus, and fromViewToData checks again before
        // anything is saved.
        socketPort.setValidateOnFocusLoss(true);
        socketPort.addValidator(new NumberInRangeValidator(1, 65535));
        socketPort.setContext("UDP socket port");

        interval.setValidateOnFocusLoss(true);
        interval.addValidator(new NumberInRangeValidator(15, 300));
        interval.setContext("measurement interval");

        refresh.setValidateOnFocusLoss(true);
        refresh.addValidator(new NumberInRangeValidator(1, 30));
        refresh.setContext("refresh interval");

        cleanup.setValidateOnFocusLoss(true);
        cleanup.addValidator(new NumberInRangeValidator(5, 1440));
        cleanup.setContext("cleanup interval");

        days.setValidateOnFocusLoss(true);
        // Zero days is inside this range, while every other box has a lower bound of at least 1.
        days.addValidator(new NumberInRangeValidator(0, 1825));
        days.setContext("number of days to keep conversations");

        gigabytes.setValidateOnFocusLoss(true);
        // Gigabytes is the only box that accepts decimals, from 1 to 1024; the other five are
        // whole-number ranges.
        gigabytes.addValidator(new DoubleInRangeValidator(1d, 1024d));
        gigabytes.setContext("size of database in gigabytes");

        // get properties initially
        getMediaProperties();

        // allow editing actions only if authorized for write
        boolean commandButtonsVisible = MediaSettings.isAuthorizedForSecurityLevel(SecurityLevel.WRITE);
        // The buttons are only hidden here; getMediaProperties also disables save and the fields
        // once its response arrives.
        save.setVisible(commandButtonsVisible);
        cancel.setVisible(commandButtonsVisible);

        save.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // setMediaProperties repeats the permission check and validation, whether or not
                // the button is visible.
                setMediaProperties();
            }
        });

        cancel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The dialog is built on every click but shown only when changes are pending or
                // input is invalid; its Yes handler restores the last server values.
                final AdvancedInfoDialog aid = new AdvancedInfoDialog(
                    "Are you sure you want to cancel? All changes to system properties will be lost.",
                    AdvancedInfoDialog.Level.WARN, AdvancedInfoDialog.AdvancedDialogType.YESNO);
                aid.addYesClickHandler(new AdvancedDialogClickHandler() {
                    @Override
                    public void onClick() {
                        fromDataToView(current);
                    }
                });
                aid.setGlassEnabled(true);
                aid.setTitle("Cancel changes");
                aid.hideCloseButton();
                try {
                    // changes validates the boxes first, so invalid text reaches the catch below
                    // instead of the comparison.
                    if (changes()) {
                        aid.show();
                    } else {
                        // Nothing differs, so the restore is silent; while current is still null,
                        // fromDataToView leaves the boxes as they are.
                        fromDataToView(current);
                    }
                } catch (InvalidInputException e) {
                    // invalid input: still ask, and show the validation message if the user keeps editing
                    final String msg = e.getMessage();
                    // Choosing No keeps the invalid edits and reports the validation message that
                    // blocked the comparison.
                    aid.addNoClickHandler(new AdvancedDialogClickHandler() {
                        @Override
                        public void onClick() {
                            Framework.fireEvent(new MessageEvent(MessageType.WARNING, msg));
                        }
                    });
                    aid.show();
                }
            }
        });
    }

    private void getMediaProperties() {
        MediaPropertiesGetCommand cmd = new MediaPropertiesGetCommand(Framework.getSession("medianet"), false);

        // The fetch is asynchronous: the constructor returns before the boxes are filled, and the
        // callback does all later updates.
        Framework.execute(cmd, new ServiceResponse<MediaPropertiesGetResponse>() {
            @Override
            public void onResponse(MediaPropertiesGetResponse result) {

                // A null result keeps the previous current, so the redraw below shows the earlier
                // values, or leaves the boxes alone if there are none.
                if (result.getProperties() != null) {
                    current = result.getProperties();
                } else {
                    Framework.fireEvent(new MessageEvent(MessageType.WARNING,
                        "Unable to get media properties from the server"));
                }
                fromDataToView(current);

                // The status line appears only when both count and size are present; size is only
                // checked, and the text uses the formatted size.
                if (result.getCount() != null && result.getSize() != null) {
                    status.setText(result.getCount() + " conversations stored in the database currently take up "
                        + result.getFormattedSize());
                    status.setVisible(true);
                } else {
                    status.setText("");
                    status.setVisible(false);
                }

                try {
                    // Runs after fromDataToView, so the loaded values are already in the boxes
                    // when they are disabled for users without WRITE.
                    MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);
                } catch (InsufficientPriviledgesException e) {
                    /*
                     * If no WRITE access, restrict all fields and disable "Save" button.
                     */
                    save.setEnabled(false);
                    socketPort.setEnabled(false);
                    interval.setEnabled(false);
                    refresh.setEnabled(false);
                    cleanup.setEnabled(false);
                    days.setEnabled(false);
                    gigabytes.setEnabled(false);
                }
            }
        });
    }

    private void setMediaProperties() {
        try {
            // Permission is checked before the boxes are read, so a user without WRITE gets the
            // privilege message even when the input is also invalid.
            MediaSettings.requestSecurityLevel(SecurityLevel.WRITE);
            // create a new command to save current properties to server
            MediaPropertiesSetCommand cmd = new MediaPropertiesSetCommand(Framework.getSession("medianet"), true);
            // An invalid box throws here, before Framework.execute, so nothing is sent to the
            // server.
            MediaProperties properties = fromViewToData();
            cmd.setProperties(properties);

            Framework.execute(cmd, new ServiceResponse<MediaPropertiesSetResponse>() {
                @Override
                public void onResponse(MediaPropertiesSetResponse result) {
                    if (result.getProperties() != null) {
                        // current takes the properties from the response rather than the values
                        // sent, and the redraw below shows them.
                        current = result.getProperties();
                        Framework.fireEvent(new MessageEvent("Media properties updated"));
                    } else {
                        Framework.fireEvent(new MessageEvent(MessageType.WARNING,
                            "Media properties could not be updated"));
                    }
                    // When the update fails, this redraws the previous current, which replaces the
                    // unsaved edits in the boxes.
                    fromDataToView(current);
                }
            });
        } catch (InvalidInputException e) {
            Framework.fireEvent(new MessageEvent(MessageType.WARNING, e.getMessage()));
        } catch (InsufficientPriviledgesException e) {
            Framework.fireEvent(new MessageEvent(MessageType.WARNING, e.getMessage()));
        }
    }

    private void fromDataToView(MediaProperties properties) {
        // A null argument leaves every box untouched, which cancel and the fetch callback rely on
        // before any properties have arrived.
        if (properties != null) {
            socketPort.setText(properties.getSocket() + "");
            interval.setText(properties.getInterval() + "");
            refresh.setText(properties.getRefresh() + "");
            cleanup.setText(properties.getCleanup() + "");
            days.setText(properties.getDays() + "");
            gigabytes.setText(properties.getGigabytes() + "");
        }
    }

    /**
     * Each field is first checked by its range validator, which also refuses blank or non-numeric
     * text with an InvalidInputException.
     */
    private MediaProperties fromViewToData() throws InvalidInputException {
        // All six boxes are validated before any parsing, so the first invalid box throws and no
        // partial MediaProperties is built.
        socketPort.validate();
        interval.validate();
        refresh.validate();
        cleanup.validate();
        days.validate();
        gigabytes.validate();
        MediaProperties properties = new MediaProperties();
        properties.setSocket(Integer.parseInt(socketPort.getText()));
        properties.setInterval(Integer.parseInt(interval.getText()));
        properties.setRefresh(Integer.parseInt(refresh.getText()));
        properties.setCleanup(Integer.parseInt(cleanup.getText()));
        properties.setDays(Integer.parseInt(days.getText()));
        // Only gigabytes is parsed as a double, to match its DoubleInRangeValidator.
        properties.setGigabytes(Double.parseDouble(gigabytes.getText()));
        return properties;
    }

    /**
     * Uses fromViewToData, so invalid input throws instead of counting as a change. Fields are
     * compared in order and the method stops at the first difference, and with no current any
     * valid input counts as a change. For example, with interval 60 unchanged and refresh changed
     * from 5 to 10, it returns true at the refresh check.
     */
    private boolean changes() throws InvalidInputException {
        MediaProperties properties = fromViewToData();
        if (current == null) {
            return true;
        } else if (properties.getSocket() != current.getSocket()) {
            return true;
        } else if (properties.getInterval() != current.getInterval()) {
            return true;
        } else if (properties.getRefresh() != current.getRefresh()) {
            return true;
        } else if (properties.getCleanup() != current.getCleanup()) {
            return true;
        } else if (properties.getDays() != current.getDays()) {
            return true;
        } else if (properties.getGigabytes() != current.getGigabytes()) {
            return true;
        } else {
            return false;
        }
    }

}
