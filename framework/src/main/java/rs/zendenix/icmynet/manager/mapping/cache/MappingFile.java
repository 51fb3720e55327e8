/*
 * Loads a classpath properties file whose keys are numbers into a number-to-name map, and finds
 * the numbers that carry a given name. ProtocolCache and ServiceCache each read their file once
 * and query it through these two methods.
 */
package rs.zendenix.icmynet.manager.mapping.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
			// Every key must be a decimal integer; any other key makes Integer.valueOf throw
			// NumberFormatException.
			names.put(Integer.valueOf(number), properties.getProperty(number));
		}
		return names;
	}

	/** @return the numbers named so, case ignored, in ascending order */
	static List<Integer> numbersOf(Map<Integer, String> names, String name) {
		List<Integer> numbers = new ArrayList<Integer>();
		for (Map.Entry<Integer, String> entry : names.entrySet()) {
			if (entry.getValue().equalsIgnoreCase(name)) {
				numbers.add(entry.getKey());
			}
		}
		// HashMap iteration order is unspecified, so sorting is what makes the order ascending.
		Collections.sort(numbers);
		return numbers;
	}
}
