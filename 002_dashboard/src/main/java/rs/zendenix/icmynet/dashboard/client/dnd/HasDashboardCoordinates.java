/*
 * Lets a widget store and report a dashboard coordinates value.
 */
package rs.zendenix.icmynet.dashboard.client.dnd;

public interface HasDashboardCoordinates  {
	
	public DashboardCoordinates getCoordinates();
	public void setCoordinates(DashboardCoordinates coordinates);
	
}
