/*
 * Builds a clickable card from a count label followed by a name label. The card is styled once in
 * the constructor, and setCardData then sets the severity, the colour, the name and the count
 * together. The constructor starts the card at zero alarms. Clicks anywhere on the card reach the
 * handlers added through addClickHandler.
 */
package rs.zendenix.icmynet.view.commons.card;

import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.dom.client.Style.FontWeight;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;

import rs.zendenix.icmynet.utility.SeverityLevel;

/**
 * A card of one severity level on the dashboard: the level's colour, its name and the number of
 * active alarms.
 */
public class DashboardAlarmCard extends Composite implements HasSeverityAndClickHandlers {

	private final InlineLabel name = new InlineLabel();

	private final InlineLabel count = new InlineLabel();

	private SeverityLevel severity;

	public DashboardAlarmCard(SeverityLevel severity) {
		FlowPanel card = new FlowPanel();
		card.add(count);
		card.add(name);
		initWidget(card);
		card.getElement().getStyle().setCursor(Cursor.POINTER);
		card.getElement().getStyle().setPadding(3, Unit.PX);
		card.getElement().getStyle().setMarginBottom(2, Unit.PX);
		count.getElement().getStyle().setFontWeight(FontWeight.BOLD);
		count.getElement().getStyle().setMarginRight(6, Unit.PX);
		// This must come after initWidget, because setCardData styles the Composite's own element
		// through getElement().
		setCardData(severity, 0);
	}

	public void setCardData(SeverityLevel severity, long alarms) {
		this.severity = severity;
		// The Composite's element is the FlowPanel, so the card gets a left border in the severity
		// colour: "6px solid " followed by color().
		getElement().getStyle().setProperty("borderLeft", "6px solid " + severity.color());
		// Title case from the enum constant name: a constant CRITICAL shows as "Critical".
		name.setText(severity.name().charAt(0) + severity.name().substring(1).toLowerCase());
		count.setText(String.valueOf(alarms));
	}

	@Override
	public SeverityLevel getSeverity() {
		return severity;
	}

	@Override
	public HandlerRegistration addClickHandler(ClickHandler handler) {
		// Registered on the card's root element, so clicks on either label also fire the handlers.
		return addDomHandler(handler, ClickEvent.getType());
	}
}
