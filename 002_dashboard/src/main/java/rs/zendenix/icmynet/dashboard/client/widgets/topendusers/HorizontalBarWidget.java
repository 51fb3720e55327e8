/*
 * Builds a fixed-width colored bar with a text label, laid out through UiBinder with CSS classes
 * from the bound style. The constructor sets color, alignment and width first, then defers label
 * placement until the browser has measured the label. If the label fits, it stays inside the bar
 * with the inverted style and a small margin. Otherwise it is pushed outside the bar, past the
 * aligned edge, by a negative margin.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topendusers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.TextAlign;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

public class HorizontalBarWidget extends Composite {

	private static HorizontalBarWidgetUiBinder uiBinder = GWT
			.create(HorizontalBarWidgetUiBinder.class);

	interface HorizontalBarWidgetUiBinder extends
			UiBinder<Widget, HorizontalBarWidget> {
	}

	@UiField
	HTMLPanel bar;
	
	@UiField
	Css style;
	
	interface Css extends CssResource {
		String barLabel();
		String barLabelInverted();
	}
	
	/**
	 * Gap in pixels, used both in the fit test and as the spacing between the label and the bar
	 * edge.
	 */
	private static final int LABEL_MARGIN = 3;
	
	private InlineLabel label;
	
	public HorizontalBarWidget(String text, final int barWidth, String color, TextAlign textAlign) {
		initWidget(uiBinder.createAndBindUi(this));
		
		setBackgroundColor(color);
		setTextAlign(textAlign);

		label = new InlineLabel(text);
		bar.add(label);

		getBarStyle().setWidth(barWidth, Unit.PX);
		
		label.setStyleName(style.barLabel());
		
		// Final copy so the deferred command can read the alignment.
		final TextAlign ta = textAlign;
		
		// The label width is known only after layout, so placement is deferred
		Scheduler.get().scheduleDeferred(new ScheduledCommand() {
			@Override
			public void execute() {
				if(labelCanFitInside(barWidth)) {
					label.setStyleName(style.barLabelInverted());
					
					// Only LEFT is checked, so any other alignment, such as CENTER, takes the
					// right-margin branch.
					if(ta.equals(TextAlign.LEFT)) {
						getLabelStyle().setMarginLeft(LABEL_MARGIN, Unit.PX);
					} else {
						getLabelStyle().setMarginRight(LABEL_MARGIN, Unit.PX);
					}
				} else {
					// Example: a 120px label gets a margin of -123px, so its far edge lands 3px
					// beyond the bar edge and the text sits outside the bar.
					if(ta.equals(TextAlign.LEFT)) {
						getLabelStyle().setMarginLeft(-1 * label.getOffsetWidth() - LABEL_MARGIN, Unit.PX);
					} else {
						getLabelStyle().setMarginRight(-1 * label.getOffsetWidth() - LABEL_MARGIN, Unit.PX);
					}
				}
			}
		});
	}
	
	private void setTextAlign(TextAlign textAlign) {
		getBarStyle().setTextAlign(textAlign);
	}

	private void setBackgroundColor(String color) {
		getBarStyle().setBackgroundColor(color);
	}
	
	private Style getBarStyle() {
		return bar.getElement().getStyle();
	}
	
	private boolean labelCanFitInside(int barWidth) {
		// Strict test: with a 40px label, a bar of 44px fits but one of 43px does not.
		return barWidth > (label.getOffsetWidth() + LABEL_MARGIN);
	}
	
	private Style getLabelStyle() {
		return label.getElement().getStyle();
	}
}
