/*
 * Abstract base for a dashlet's body, which must load its data through a Dashlet callback, supply
 * a header widget and react to resizing.
 */
package rs.zendenix.icmynet.dashboard.client.widgets;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.dashboard.client.widgets.resources.DashletBundle;

public abstract class DashletContent extends Composite implements RequiresResize {
	public abstract void loadData(Dashlet.DashletDataLoadCallback dataLoadCallback);
	/**
	 * Allows access by default; subclasses override this to restrict it.
	 */
	public boolean checkPriviledges(){
		return true;
	}
	public abstract Widget getHeader();

	public ImageResource getNoDataImage() {
		return DashletBundle.INSTANCE.topConversationsNoDataImage();
	}
}
