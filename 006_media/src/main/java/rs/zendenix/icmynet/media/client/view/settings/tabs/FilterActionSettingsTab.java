/*
 * Builds the media filter action editor for the filter tab. It takes the filter fields from the
 * filter configuration, a data provider bound to the "medianet" session, and the "MEDIA" type, and
 * then installs validation rules for criteria on media flow fields. The IP and port rules check
 * the first criterion parameter, and a third rule checks that "number between" bounds are in
 * order. Activating the tab is passed straight to the builder.
 */
package rs.zendenix.icmynet.media.client.view.settings.tabs;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.commons.filteraction.client.DefaultFilterActionDataProvider;
import rs.zendenix.icmynet.commons.filteraction.client.FilterActionBuilder;
import rs.zendenix.icmynet.filter.client.ValidationException;
import rs.zendenix.icmynet.filter.client.validation.Rule;
import rs.zendenix.icmynet.model.filter.Field;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.Validateable;
import rs.zendenix.icmynet.model.filter.config.FilterConfig;
import rs.zendenix.icmynet.model.media.MediaFlowFieldKeys;
import rs.zendenix.icmynet.view.commons.input.validator.IPAddressValidator;
import rs.zendenix.icmynet.view.commons.input.validator.NotEmptyValidator;
import rs.zendenix.icmynet.view.commons.input.validator.PortValidator;
import rs.zendenix.icmynet.view.commons.input.validator.ValueValidator;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.framework.client.Framework;

public class FilterActionSettingsTab extends Composite implements RequiresActivate{

    interface Binder extends UiBinder<Widget, FilterActionSettingsTab> {
    }

    private static Binder uiBinder = GWT.create(Binder.class);

    /**
     * provided = true, so the builder must be created in the constructor before createAndBindUi,
     * which places this instance into the template.
     */
    @UiField (provided=true)
    FilterActionBuilder builder;

    @UiField
    HTMLPanel contextual_help;

    public FilterActionSettingsTab() {
        Field[] fields = new FilterConfig().getFilterFields();
        DefaultFilterActionDataProvider dataProvider = new DefaultFilterActionDataProvider (Framework.getSession("medianet"));
        builder = new FilterActionBuilder ("MEDIA", fields, dataProvider, "medianet");
        initWidget(uiBinder.createAndBindUi(this));
        // The help panel exists only after binding, so it is handed to the builder after
        // initWidget.
        builder.setContextualHelpHtmlPanel(contextual_help);

        // Each Rule pairs value validators with the field key names it covers; one field can be
        // covered by more than one rule, as the port keys are here.
        builder.setValidationRules(new Rule[] {
            new Rule(new ValueValidator[] {
                new NotEmptyValidator(),
                new IPAddressValidator() },
                new String[] {
                    MediaFlowFieldKeys.SRC_IP.name(),
                    MediaFlowFieldKeys.DST_IP.name() }) {
                @Override
                public boolean validate(Validateable validatable) throws ValidationException {
                    SimpleCriterion simple = (SimpleCriterion) validatable;

                    // Only the first criterion parameter goes through this rule's not-empty and IP
                    // address validators; reaching the return means validateValue did not throw.
                    this.validateValue(simple.getFieldParam1());

                    return true;
                }
            },
            new Rule(new ValueValidator[] {
                new NotEmptyValidator(),
                new PortValidator() },
                new String[] {
                    MediaFlowFieldKeys.SRC_PORT.name(),
                    MediaFlowFieldKeys.DST_PORT.name() }) {
                @Override
                public boolean validate(Validateable validatable) throws ValidationException {
                    SimpleCriterion simple = (SimpleCriterion) validatable;

                    // Same check for ports, using the not-empty and port validators; the second
                    // parameter of a criterion is not examined by this rule.
                    this.validateValue(simple.getFieldParam1());

                    return true;
                }
            },
            new Rule(new ValueValidator[] { /* none */},
                new String[] {
                    MediaFlowFieldKeys.SRC_PORT.name(),
                    MediaFlowFieldKeys.DST_PORT.name(),
                    MediaFlowFieldKeys.PROT.name(),
                    MediaFlowFieldKeys.DSCP.name() }) {
                @Override
                public boolean validate(Validateable validatable) throws ValidationException {
                    SimpleCriterion simple = (SimpleCriterion) validatable;
                    try {
                        // Any other operator passes unchanged. For bounds 10 and 5 the rule
                        // throws; 5 and 10, or 7 and 7, pass.
                        if ("NUMBER_BETWEEN".equals(simple.getOp())) {
                            // If either bound does not parse as an integer, the
                            // NumberFormatException is caught and the rule returns true.
                            int p1 = Integer.parseInt(simple.getFieldParam1());
                            int p2 = Integer.parseInt(simple.getFieldParam2());
                            if (p1 > p2) {
                                throw new ValidationException ("Invalid range arguments for \"number between\"");
                            }
                        }
                    } catch (NumberFormatException e) {}
                    return true;
                }
            }
        });

    }

    @Override
    public void activate() {
        // Delegates to the builder; MediaSettings calls this when the filter tab is selected or
        // the settings panel is activated.
        builder.activate();
    }
}
