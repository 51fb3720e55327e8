package rs.zendenix.icmynet.flow.server.dataloader;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * Host names of addresses by reverse lookup, asked in the background: fireDns starts the
 * lookups, getDns gives the names found within the time fireDns allowed. The resolver (address
 * to host name, or null) is the system's reverse DNS unless set otherwise.
 */
public class DNSWhoisRequestProxy {

	/**
	 * One pool of 8 threads is shared by every instance. They are daemons so that pending lookups
	 * never keep the JVM running.
	 */
	private static final ExecutorService LOOKUPS = Executors.newFixedThreadPool(8, runnable -> {
		Thread thread = new Thread(runnable, "dns-lookup");
		thread.setDaemon(true);
		return thread;
	});

	private static volatile Function<String, String> resolver = DNSWhoisRequestProxy::reverseLookup;

	private final Collection<IPAddress> addresses;

	private final Map<IPAddress, Future<String>> lookups = new HashMap<IPAddress, Future<String>>();

	private long deadline;

	public DNSWhoisRequestProxy(Collection<IPAddress> addresses) {
		this.addresses = addresses;
	}

	public static void setResolver(Function<String, String> newResolver) {
		resolver = newResolver;
	}

	/** Starts the lookups; answers later than timeoutMillis from now are not waited for. */
	public void fireDns(int timeoutMillis) {
		// This is one deadline for all of getDns, not a wait per lookup.
		deadline = System.currentTimeMillis() + timeoutMillis;
		// The resolver is read once, so a setResolver call during the loop cannot mix resolvers
		// within one batch.
		Function<String, String> current = resolver;
		for (IPAddress address : addresses) {
			// A second fireDns replaces the futures for the same addresses without cancelling the
			// earlier ones.
			lookups.put(address, LOOKUPS.submit(() -> current.apply(address.toString())));
		}
	}

	/** @return the host names found, by address; addresses with no name are left out */
	public Map<IPAddress, String> getDns() {
		Map<IPAddress, String> names = new HashMap<IPAddress, String>();
		for (Map.Entry<IPAddress, Future<String>> lookup : lookups.entrySet()) {
			try {
				// The wait shrinks as time passes. Once past the deadline, a wait of 0 takes only
				// answers already done.
				String name = lookup.getValue().get(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (name != null) {
					names.put(lookup.getKey(), name);
				}
			} catch (Exception e) {
				// no answer in time, or none at all: the address stays
			}
		}
		return names;
	}

	private static String reverseLookup(String address) {
		try {
			InetAddress inet = InetAddress.getByName(address);
			String name = inet.getCanonicalHostName();
			// When no name is found, getCanonicalHostName gives back the address text, which
			// counts as no name.
			return name.equals(inet.getHostAddress()) ? null : name;
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
