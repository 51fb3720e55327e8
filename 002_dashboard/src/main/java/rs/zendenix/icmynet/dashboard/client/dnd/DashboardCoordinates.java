package rs.zendenix.icmynet.dashboard.client.dnd;

/**
 * A place in the dashboard grid, carried by a {@link HasDashboardCoordinates}; nothing in the
 * dashboard places widgets by it yet.
 */
public class DashboardCoordinates {
}
