/*
 * Panel that shows one text label styled from its own stylesheet; the text is set at construction
 * and can be replaced later with setMessage.
 */
package rs.zendenix.icmynet.dashboard.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * Displays a message which covers the entire {@link DashletContent} widget.
 */
public class DashletMessageWidget extends SimplePanel {

  public interface Css extends CssResource {
	@ClassName("dashletMessageWidget")
	String messageWidget();
    @ClassName("wrapper")
    String wrapper();
  }

  public interface Bundle extends ClientBundle {
    static final Bundle INSTANCE = GWT.create(Bundle.class);
    @Source("resources/message-widget.css")
    Css css();
  }
  
  private Label txtLabel = new Label();

  private Bundle bundle = Bundle.INSTANCE;
  
  public DashletMessageWidget(String message) {
	// Injects the stylesheet into the page before its class names are applied; repeated calls
	// inject it only once.
	bundle.css().ensureInjected();
	txtLabel.setText(message);
	txtLabel.setStyleName(bundle.css().messageWidget());
	setStyleName(bundle.css().wrapper());
	add(txtLabel);
  }
  
  /**
   * Starts empty; the text comes later through setMessage.
   */
  public DashletMessageWidget() {
	this("");
  }
  
  public void setMessage(String message){
	  txtLabel.setText(message);
  }

}
