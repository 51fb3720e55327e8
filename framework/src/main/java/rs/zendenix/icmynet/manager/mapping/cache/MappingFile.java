package rs.zendenix.icmynet.manager.mapping.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a "number=name" file from the classpath.
 */
final class MappingFile {

	private MappingFile() {
	}

	static Map<Integer, String> read(Class<?> owner, String file) {
		Properties properties = new Properties();
		try (InputStream in = owner.getResourceAsStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (String number : properties.stringPropertyNames()) {
			names.put(Integer.valueOf(number), properties.getProperty(number));
		}
		return names;
	}
}
