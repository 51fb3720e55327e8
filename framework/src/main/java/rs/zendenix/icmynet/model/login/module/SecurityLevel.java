package rs.zendenix.icmynet.model.login.module;

/**
 * A user's permission on a module; a higher level holds more rights.
 */
public enum SecurityLevel {
	NONE(0), READ(1), WRITE(2);

	/**
	 * Compare rights by this number; rows store the constant's name.
	 */
	private final int level;

	private SecurityLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
