package rs.zendenix.icmynet.view.commons.button;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

/**
 * An image button that stays pressed: a click selects it or, unless it behaves as a radio button,
 * unselects it. Its own handler runs before those added later, which read the new state.
 */
public class ToggleImageButton extends ImageButton {

	private boolean selected;

	private boolean radioButtonBehavior;

	public ToggleImageButton() {
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// A radio button is always selected by a click. Otherwise the state flips: a
				// selected button becomes unselected.
				setSelected(radioButtonBehavior || !selected);
			}
		});
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Changes only the state and the style and fires no event, so setting it from code runs no
	 * click handlers.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		setStyleName("toggle-button-selected", selected);
	}

	/** A radio button stays selected when clicked again; another button of its group unselects it. */
	public void setRadioButtonBehavior(boolean radioButtonBehavior) {
		this.radioButtonBehavior = radioButtonBehavior;
	}

	/** Whether the left corners are rounded (a button joined to one on its left has square ones). */
	public void setLeftRoundButton(boolean round) {
		// The flag adds or removes this secondary style name.
		setStyleName("toggle-button-square-left", !round);
	}

	public void setRightRoundButton(boolean round) {
		setStyleName("toggle-button-square-right", !round);
	}
}
