/*
 * Loads ".properties" bundles by decoding them as UTF-8 text.
 */
package rs.zendenix.icmynet.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads properties resource bundles as UTF-8.
 */
public class UTF8Control extends ResourceBundle.Control {

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		// Builds a name such as base_locale.properties from the bundle name.
		String resource = toResourceName(toBundleName(baseName, locale), "properties");
		try (InputStream in = loader.getResourceAsStream(resource)) {
			// Null tells ResourceBundle the file is missing, so it moves on to the next candidate
			// locale.
			return in == null ? null : new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}
}
