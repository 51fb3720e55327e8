/*
 * Keeps the image, the disabled image and the text in fields and rebuilds the button's whole HTML
 * from them in render(), which each setter and setEnabled call. getText returns the stored text,
 * not the rendered HTML. The two-argument constructor runs the no-argument one first, so the
 * shared style sheet is injected and the style name is set before the first render.
 */
package rs.zendenix.icmynet.view.commons.button;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Button;

import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;

/**
 * A button showing an image (its disabled image while disabled) and an optional text. A disabled
 * button takes no clicks.
 */
public class ImageButton extends Button {

	private static final ButtonClientBundle BUNDLE = GWT.create(ButtonClientBundle.class);

	private ImageResource image;

	private ImageResource disabledImage;

	private String text = "";

	public ImageButton() {
		BUNDLE.css().ensureInjected();
		setStyleName("image-button");
	}

	public ImageButton(String text, ImageResource image, ImageResource disabledImage) {
		this();
		this.text = text == null ? "" : text;
		setImageResource(image, disabledImage);
	}

	public void setImageResource(ImageResource image) {
		setImageResource(image, image);
	}

	public void setImageResource(ImageResource image, ImageResource disabledImage) {
		this.image = image;
		this.disabledImage = disabledImage;
		render();
	}

	/** A transparent button shows no border or background, only its image. */
	public void setTransparent(boolean transparent) {
		setStyleName("image-button-transparent", transparent);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Called after super.setEnabled, so render() reads the new state through isEnabled().
		render();
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text == null ? "" : text;
		render();
	}

	private void render() {
		SafeHtmlBuilder html = new SafeHtmlBuilder();
		// A disabled button with no disabled image, as after setImageResource(img, null), still
		// shows img. If the chosen image is null, only the text is shown.
		ImageResource shown = isEnabled() || disabledImage == null ? image : disabledImage;
		if (shown != null) {
			html.append(AbstractImagePrototype.create(shown).getSafeHtml());
		}
		// The text is escaped, so markup in it shows as characters rather than being parsed.
		html.appendEscaped(text);
		setHTML(html.toSafeHtml());
	}
}
