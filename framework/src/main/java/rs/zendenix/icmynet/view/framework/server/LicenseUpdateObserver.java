package rs.zendenix.icmynet.view.framework.server;

/**
 * Told when the licence changes, so it can start or stop what the licence allows.
 */
public interface LicenseUpdateObserver {

	/**
	 * Takes no argument, so implementations read the current licence themselves.
	 */
	void onLicenseUpdate();
}
