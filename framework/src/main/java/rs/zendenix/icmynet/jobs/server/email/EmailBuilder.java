package rs.zendenix.icmynet.jobs.server.email;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Base of the mail builders: loads the mail templates from a properties file on the classpath.
 */
public class EmailBuilder {

	protected Properties messages = new Properties();

	public EmailBuilder(String propertiesFile) {
		try (InputStream in = EmailBuilder.class.getClassLoader().getResourceAsStream(propertiesFile)) {
			// getResourceAsStream returns null for a missing resource. Without this check, load
			// would fail with a NullPointerException.
			if (in == null) {
				throw new IllegalStateException("Missing mail templates " + propertiesFile);
			}
			// Reading through a UTF-8 reader, not Properties.load(InputStream) with its
			// ISO-8859-1, lets templates hold any character as is.
			messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read mail templates " + propertiesFile, e);
		}
	}
}
