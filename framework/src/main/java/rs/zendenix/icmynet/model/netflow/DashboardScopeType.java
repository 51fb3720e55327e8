package rs.zendenix.icmynet.model.netflow;

/**
 * What a jump from the dashboard opens in the NetFlow module (its "scopeType" parameter).
 */
public enum DashboardScopeType {
	/**
	 * Only some targets have an _OVERVIEW partner. ALL_TRAFFIC and TOP_SUBNET_SETS have none.
	 */
	ALL_TRAFFIC, TOP_INTERFACES, TOP_INTERFACES_OVERVIEW, TOP_SERVICES, TOP_SERVICES_OVERVIEW, TOP_SUBNET_SETS,
	TOP_CONVERSATIONS, TOP_CONVERSATIONS_OVERVIEW, TOP_END_USERS, TOP_END_USERS_OVERVIEW
}
