/*
 * Holds a bidirectional toggle button, a title label and a swap button, exposed through getters so
 * callers can attach handlers; toggle() flips the bidirectional flag, marks the button pushed and
 * shows swap only while bidirectional.
 */
package rs.zendenix.icmynet.media.client.ui.selector;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.media.client.resources.DirectionSelectorClientBundle;

public class DirectionSelector extends Composite {

	interface Binder extends UiBinder<Widget, DirectionSelector> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);

	@UiField PushButton bidirectional;
	@UiField Label title;
	@UiField PushButton swap;

	/**
	 * Nothing here reacts to clicks, so this flag changes only when a caller invokes toggle().
	 */
	private boolean showingBidirectional = false;
	
	/**
	 * Its CSS is injected before initWidget so the style names set in the constructor take effect.
	 */
	private DirectionSelectorClientBundle instance = GWT.create(DirectionSelectorClientBundle.class);

	public DirectionSelector() {
		instance.directionSelectorCss().ensureInjected();
		initWidget(uiBinder.createAndBindUi(this));
		setStylePrimaryName("defaultDirectionSelectorStyle");
		bidirectional.setStylePrimaryName("pushBtn");
		title.setStylePrimaryName("titleLabel");
		swap.setStylePrimaryName("pushBtn");
	}

	public PushButton getControl() {
		return bidirectional;
	}
	
	public PushButton getSwap() {
		return swap;
	}
	
	public Label getTitleLabel(){
		return title;
	}

	public boolean isBidirectional() {
		return showingBidirectional;
	}

	/**
	 * Starting from false, the first call turns bidirectional on and shows swap; a second call
	 * hides swap again.
	 */
	public void toggle() {
		showingBidirectional = !showingBidirectional;
		if(showingBidirectional) {
			bidirectional.addStyleName("pushBtnPushed");
			swap.setVisible(true);
		} else {
			bidirectional.removeStyleName("pushBtnPushed");
			swap.setVisible(false);
		}
	}
}
