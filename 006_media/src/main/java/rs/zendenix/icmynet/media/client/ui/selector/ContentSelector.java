/*
 * Builds a tab panel of content groups, each tab holding one push button per Content, and keeps
 * buttons, tabs and the selection handler in step through ContentSelectionEvent on the Framework
 * bus. A button click or a tab change fires that event; the bus handler registered in the
 * constructor then calls selection(), which highlights the matching button, shows its tab and
 * passes the Content to the handler. map ties a tab index to its SubContent, and links ties a
 * content type to its tab and button position.
 */
package rs.zendenix.icmynet.media.client.ui.selector;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.media.client.resources.ContentSelectorClientBundle;
import rs.zendenix.icmynet.media.shared.Content;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.view.commons.tab.CustomTabHeader;
import rs.zendenix.icmynet.view.framework.client.Framework;

public class ContentSelector extends Composite {

	interface Binder extends UiBinder<Widget, ContentSelector> {}

	private static Binder uiBinder = GWT.create(Binder.class);

	// default resources bundle
	private ContentSelectorClientBundle instance = GWT.create(ContentSelectorClientBundle.class);

	private HashMap<Integer, SubContent> map;
	private HashMap<Short, ContentToButtonLink> links;

	@UiField TabLayoutPanel container;

	private HandlesContentSelection handler;

	public ContentSelector() {
		// CSS is injected before the widget is built, so its style names apply at once.
		instance.contentSelectorCss().ensureInjected();
		map = new HashMap<Integer, SubContent>();
		links = new HashMap<Short, ContentToButtonLink>();
		initWidget(uiBinder.createAndBindUi(this));
		container.setStylePrimaryName("defaultContentSelectorStyle");
		container.addSelectionHandler(new SelectionHandler<Integer>() {

			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				SubContent subContent = map.get(event.getSelectedItem());
				// A tab change re-selects the tab's active content; with only one tab nothing is
				// fired.
				if(subContent != null && container.getWidgetCount() != 1) {
					Framework.fireEvent(new ContentSelectionEvent(subContent.getActive().getType()));
				}
			}

		});
		Framework.addEventHandler(ContentSelectionEvent.TYPE, new ContentSelectionEvent.Handler() {
			@Override
			public void onContentSelection(ContentSelectionEvent event) {
				selection(event.getContentType());
			}
		});
	}
	
	/**
	 * Injects the given bundle's CSS and adds styleName on top; the default bundle's CSS injected
	 * earlier stays in place.
	 */
	public void setClientBundle(ContentSelectorClientBundle clientBundle, String styleName){
		instance = clientBundle;
		instance.contentSelectorCss().ensureInjected();
		this.addStyleName(styleName);
	}

	public void setHandler(HandlesContentSelection handler) {
		this.handler = handler;
	}

	public void addContentGroup(String name, List<Content> group) {
		FlowPanel panel = new FlowPanel();
		SubContent subContent = new SubContent("push_btn-pushed");
		int index = 0;
		for(Content content : group) {
			FlowPanel buttonHolder = new FlowPanel();
			buttonHolder.setStylePrimaryName("button-holder");
			final short contentType = content.getType();
			PushButton button = new PushButton(content.getLabel());
			button.setStylePrimaryName("push_btn");
			// getWidgetCount() before the add below is the index the new tab will get, so link and
			// map keys match that tab; a content type already in links is overwritten by the later
			// one.
			ContentToButtonLink link = new ContentToButtonLink(content.getType(), container.getWidgetCount() ,index++);
			links.put(link.type, link);
			button.addClickHandler(new ClickHandler(){
				@Override
				public void onClick(ClickEvent event) {
					Framework.fireEvent(new ContentSelectionEvent(contentType));
				}
			});
			buttonHolder.add(button);
			panel.add(buttonHolder);
			subContent.addContent(content, button);
		}
		map.put(new Integer(container.getWidgetCount()), subContent);
		CustomTabHeader tabHeader = new CustomTabHeader(name);
		container.add(panel, tabHeader);
	}

	private void selection(short contentType) {
		ContentToButtonLink link = links.get(contentType);
		// RTP_JITTER and RTP_JITTER_MIN fall back to the RTP_JITTER_MAX button when they have no
		// button of their own.
		if(link == null && (contentType == MediaFlowType.RTP_JITTER.type() ||
				contentType == MediaFlowType.RTP_JITTER_MIN.type()))
			link = links.get(MediaFlowType.RTP_JITTER_MAX.type());
		if(link != null) {
			SubContent subContent = map.get(link.tabIndex);
			if(subContent != null) {
				// The button highlight changes here even when handler is null; the tab switch and
				// the callback happen only with a handler and an in-range element.
				Content selection = subContent.select(link.elementIndex);
				if(handler != null && selection != null) {
					container.selectTab(link.tabIndex);
					handler.contentSelection(selection);
				}
			}
		}
	}

	/**
	 * Position of a content type's button: the tab index and the index within that tab.
	 */
	private class ContentToButtonLink {
		public short type;
		public int tabIndex;
		public int elementIndex;

		public ContentToButtonLink(short type, int tab, int element) {
			this.type = type;
			this.tabIndex = tab;
			this.elementIndex = element;
		}
	}

}
