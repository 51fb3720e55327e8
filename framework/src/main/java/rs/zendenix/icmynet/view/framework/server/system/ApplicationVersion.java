/*
 * Loads version.properties from the classpath once, on the first get, and answers with its
 * "version" entry.
 */
package rs.zendenix.icmynet.view.framework.server.system;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The version this build was made as (version.properties, filled in by the build).
 */
public class ApplicationVersion {

	private static ApplicationVersion instance;

	private final Properties properties = new Properties();

	private ApplicationVersion() {
		try (InputStream in = ApplicationVersion.class.getResourceAsStream("/version.properties")) {
			properties.load(in);
		} catch (IOException | NullPointerException e) {
			properties.setProperty("version", "unknown");
		}
	}

	public static synchronized ApplicationVersion get() {
		if (instance == null) {
			instance = new ApplicationVersion();
		}
		return instance;
	}

	public String getAppVersion() {
		return properties.getProperty("version");
	}
}
