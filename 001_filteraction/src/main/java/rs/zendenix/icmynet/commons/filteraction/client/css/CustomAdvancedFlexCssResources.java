/*
 * Declares a GWT client bundle that supplies the filter action editor's stylesheet and its arrow,
 * add and delete images. GWT.create builds the implementation at compile time. The nested
 * CssResource returns each stylesheet class name through a method.
 */
package rs.zendenix.icmynet.commons.filteraction.client.css;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface CustomAdvancedFlexCssResources extends ClientBundle {
	/**
	 * Shared generated instance for all images and css(). The stylesheet reaches the page only
	 * after ensureInjected() is called on css().
	 */
	public static final CustomAdvancedFlexCssResources INSTANCE = GWT.create(CustomAdvancedFlexCssResources.class);

	@Source("custom-advanced-flex.css")
	public AdvancedFlexCss css();
	
	@Source("images/down_arrow.png")
	public ImageResource downArrow();
	
	@Source("images/down_arrow_disabled.png")
	public ImageResource downDisabledArrow();
	
	@Source("images/up_arrow.png")
	public ImageResource upArrow();
	
	@Source("images/up_arrow_disabled.png")
	public ImageResource upDisabledArrow();
	
	@Source("images/plus.png")
	public ImageResource newAction();
	
	@Source("images/cross.png")
	public ImageResource deleteAction();

	public static interface AdvancedFlexCss extends CssResource {

		@ClassName("title-head")
		public String titleHead();
		
		@ClassName("title-column")
		public String titleColumn();
		
		@ClassName("action-column")
		public String actionColumn();
		
		@ClassName("accept")
		public String accept();
		
		@ClassName("reject")
		public String reject();
		
		@ClassName("expression")
		public String expression();
		
		@ClassName("expression-operator")
		public String expressionOperator();
		
		@ClassName("no")
		public String no();
		
		/**
		 * Bound to the class "status", so this method's name does not match its CSS class name.
		 */
		@ClassName("status")
		public String statusColumn();
		
		@ClassName("controls")
		public String controls();	
		
		@ClassName("filter-action-buttons-holder")
		public String filterActionButtonsHolder();
	}
}
