package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.List;
import java.util.Map;

/**
 * Names of IP protocol numbers (IANA keywords), from protocols.properties beside this class.
 */
public class ProtocolCache {

	/** A protocol number and its name. */
	public static class Protocol {
		private final int number;
		private final String protocolName;

		Protocol(int number, String protocolName) {
			this.number = number;
			this.protocolName = protocolName;
		}

		public int getNumber() {
			return number;
		}

		public String getProtocolName() {
			return protocolName;
		}
	}

	/**
	 * The file is read once, when the class is initialised. A read failure makes the class
	 * unusable.
	 */
	private static final ProtocolCache INSTANCE = new ProtocolCache();

	private final Map<Integer, String> names = MappingFile.read(ProtocolCache.class, "protocols.properties");

	public static ProtocolCache getInstance() {
		return INSTANCE;
	}

	/** @return the protocol; one with no name is named by its number */
	public Protocol getProtocol(Integer number) {
		String name = names.get(number);
		// The number must not be null, since the constructor unboxes it; ProtocolManager checks
		// this first.
		return new Protocol(number, name != null ? name : String.valueOf(number));
	}

	/** @return the protocol numbers of the name, case ignored; empty if none */
	public List<Integer> getNumbers(String name) {
		return MappingFile.numbersOf(names, name);
	}
}
