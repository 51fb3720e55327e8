/*
 * Bundles six PNG images meant as no-data pictures for dashboard widgets; each accessor returns
 * the image resource named in its Source annotation, looked up beside this interface.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface DashletBundle extends ClientBundle {

	/**
	 * GWT.create builds the bundle implementation once, and callers share this single instance.
	 */
	public static final DashletBundle INSTANCE = GWT.create(DashletBundle.class);
	
	@Source("top-subnet-sets.png")
	ImageResource topSubnetSetsNoDataImage();
	
	@Source("all-traffic.png")
	ImageResource allTrafficNoDataImage();
	
	@Source("top-interfaces.png")
	ImageResource topInterfacesNoDataImage();
	
	@Source("top-end-users.png")
	ImageResource topEndUsersNoDataImage();

	@Source("top-services.png")
	ImageResource topServicesNoDataImage();
	
	@Source("top-conversations.png")
	ImageResource topConversationsNoDataImage();
}
