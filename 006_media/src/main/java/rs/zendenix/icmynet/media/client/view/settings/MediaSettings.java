/*
 * Hosts the media module's settings as a panel of four tabs built from a UiBinder template, and
 * controls editing through the user's "medianet" module permission. Activation goes to whichever
 * tab is showing, either when the user switches tabs or when activate is called on this panel, and
 * only tabs that implement RequiresActivate receive it. The two static helpers are shared with the
 * tabs, which use them to hide or disable write actions.
 */
package rs.zendenix.icmynet.media.client.view.settings;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.media.client.resources.MediaCss;
import rs.zendenix.icmynet.media.client.view.settings.tabs.FilterActionSettingsTab;
import rs.zendenix.icmynet.media.client.view.settings.tabs.MediaAlarmSettingsTab;
import rs.zendenix.icmynet.media.client.view.settings.tabs.MediaAppSettingsTab;
import rs.zendenix.icmynet.media.client.view.settings.tabs.MediaPropertiesTab;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.resource.AppBundle;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;

public class MediaSettings extends Composite implements RequiresActivate{

    interface Binder extends UiBinder<Widget, MediaSettings> {
    }

    private static Binder uiBinder = GWT.create(Binder.class);

    /**
     * provided = true makes UiBinder use this instance instead of creating one, so it must be
     * assigned before createAndBindUi runs, and the tab bar height and flags given here are what
     * the template receives.
     */
    @UiField(provided = true)
    AdvancedTabPanel tabs = new AdvancedTabPanel(40, Style.Unit.PX, false, false);

    @UiField
    MediaAppSettingsTab applicationTab;

    @UiField
    FilterActionSettingsTab filterTab;

    @UiField
    MediaAlarmSettingsTab alarmTab;

    @UiField
    MediaPropertiesTab propertiesTab;

    public MediaSettings() {
        tabs.setAnimationDuration(0);
        initWidget(uiBinder.createAndBindUi(this));

        // Both stylesheets are injected after binding; ensureInjected adds each one only once,
        // however many instances are created.
        AppBundle.instance.globalStyle().ensureInjected();
        MediaCss.instance.css().ensureInjected();

        tabs.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                // The selected index is mapped back to its widget, so only tabs that implement
                // RequiresActivate, such as the filter tab, are notified; the properties tab does
                // not implement it and is skipped.
                if (tabs.getWidget(event.getSelectedItem()) instanceof RequiresActivate) {
                    ((RequiresActivate) tabs.getWidget(event.getSelectedItem())).activate();
                }
            }
        });
    }

    /**
     * Throws when the required level's number is greater than the user's permission level for the
     * "medianet" module; equal or lower passes. For example, a required level of 2 against a
     * permission of 1 throws, while 1 against 1 does not.
     */
    public static void requestSecurityLevel(SecurityLevel level) throws InsufficientPriviledgesException {
        if (level.getLevel()> Framework.getCredentials().getModulePermission("medianet").getLevel()) {
            throw new InsufficientPriviledgesException();
        }
    }

    /**
     * Boolean form of requestSecurityLevel for callers that only need to show or hide controls.
     */
    public static boolean isAuthorizedForSecurityLevel(SecurityLevel level) {
        try {
            requestSecurityLevel(level);
        } catch (InsufficientPriviledgesException e) {
            return false;
        }
        return true;
    }

    @Override
    public void activate() {
        // Reuses the selection handler's rule for the tab already on screen, so activating the
        // whole panel refreshes the visible tab without a tab switch.
        if (tabs.getWidget(tabs.getSelectedIndex()) instanceof RequiresActivate) {
            ((RequiresActivate) tabs.getWidget(tabs.getSelectedIndex())).activate();
        }
    }

}
