package rs.zendenix.icmynet.manager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.util.Proxy;

/**
 * Makes entities fit to travel to the browser (GWT-RPC), which knows none of OpenJPA's classes.
 */
public final class JpaUtils {

	private JpaUtils() {
	}

	/**
	 * A plain copy of an entity, or of a collection or map holding entities: each entity becomes a
	 * new instance that no entity manager knows, whose fields hold what the entity has loaded, with
	 * OpenJPA's proxies of dates and collections replaced by plain copies and related entities
	 * copied the same way. Lists and other collections come back as ArrayList, sets as HashSet,
	 * maps as HashMap. Any other object is returned as it is.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T removeProxiesFor(T object) {
		try {
			// Copies are kept by identity, so an entity reached twice (for example action to set
			// and back) is copied once, and cycles end. Distinct but equal entities stay distinct.
			return (T) plain(object, new IdentityHashMap<Object, Object>());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot copy " + object.getClass().getName(), e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object plain(Object value, Map<Object, Object> copies) throws ReflectiveOperationException {
		if (value == null) {
			return null;
		}
		// Returning the copy already made keeps shared references shared in the result.
		if (copies.containsKey(value)) {
			return copies.get(value);
		}
		if (value instanceof Collection) {
			Collection copy = value instanceof Set ? new HashSet() : new ArrayList();
			// Registered before the elements are copied, so an element leading back here finds
			// this copy.
			copies.put(value, copy);
			for (Object element : (Collection) value) {
				copy.add(plain(element, copies));
			}
			return copy;
		}
		if (value instanceof Map) {
			Map copy = new HashMap();
			copies.put(value, copy);
			for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
				copy.put(plain(entry.getKey(), copies), plain(entry.getValue(), copies));
			}
			return copy;
		}
		if (value instanceof Proxy) {
			// Collection and Map proxies are taken by the branches above. This reaches OpenJPA's
			// other proxies, such as dates.
			return ((Proxy) value).copy(value);
		}
		if (!(value instanceof PersistenceCapable)) {
			return value;
		}
		// Every entity copied needs a no-argument constructor; setAccessible lets it be
		// non-public.
		Constructor<?> constructor = value.getClass().getDeclaredConstructor();
		constructor.setAccessible(true);
		Object copy = constructor.newInstance();
		// Registered before its fields are copied, so a back-reference to this entity resolves to
		// the copy.
		copies.put(value, copy);
		// Walks up to Object so inherited fields are copied too.
		for (Class<?> type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
					field.setAccessible(true);
					// field.get reads the raw field, so a lazy field not yet loaded comes over
					// with its default value.
					field.set(copy, plain(field.get(value), copies));
				}
			}
		}
		return copy;
	}
}
