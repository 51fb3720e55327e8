/*
 * Builds the JPA factory on the first getEmf call, and builds it again when the one held has been
 * closed. Both steps run under the enum's lock, so concurrent callers share one instance. Building
 * reads the settings and opens a plain JDBC connection to create the schemas. It then passes the
 * same URL and credentials to the persistence unit "elrerio". shutdown closes the factory and
 * clears it, so the next getEmf starts over.
 */
package rs.zendenix.icmynet.manager;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * The application's one EntityManagerFactory, on the PostgreSQL database that database.properties
 * names (each entry can be overridden by a system property elrerio.db.host, .port, .name, .user,
 * .password). The tables live in schema "flow", events in schema "event_alarm_action"; both are
 * created when missing.
 */
public enum EntityManagerProvider {
	empInstance;

	private EntityManagerFactory emf;

	public synchronized EntityManagerFactory getEmf() {
		if (emf == null || !emf.isOpen()) {
			emf = create();
		}
		return emf;
	}

	public synchronized void shutdown() {
		if (emf != null && emf.isOpen()) {
			emf.close();
		}
		// The field is cleared even when the factory was already closed, so a later getEmf always
		// builds a new one.
		emf = null;
	}

	private static EntityManagerFactory create() {
		Properties settings = new Properties();
		try (InputStream in = EntityManagerProvider.class.getResourceAsStream("/database.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read database.properties", e);
		}
		String url = "jdbc:postgresql://" + setting(settings, "host") + ":" + setting(settings, "port") + "/" + setting(settings, "name");
		String user = setting(settings, "user");
		String password = setting(settings, "password");
		// The connection is closed as soon as the schema statements finish, so the schemas exist
		// before the factory is created.
		try (Connection connection = DriverManager.getConnection(url, user, password); Statement statement = connection.createStatement()) {
			statement.execute("CREATE SCHEMA IF NOT EXISTS flow");
			statement.execute("CREATE SCHEMA IF NOT EXISTS event_alarm_action");
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot reach the database at " + url, e);
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("openjpa.ConnectionURL", url);
		properties.put("openjpa.ConnectionUserName", user);
		properties.put("openjpa.ConnectionPassword", password);
		return Persistence.createEntityManagerFactory("elrerio", properties);
	}

	private static String setting(Properties settings, String key) {
		// A system property takes precedence over the file; when neither has the key, the value is
		// the empty string.
		return System.getProperty("elrerio.db." + key, settings.getProperty(key, ""));
	}
}
