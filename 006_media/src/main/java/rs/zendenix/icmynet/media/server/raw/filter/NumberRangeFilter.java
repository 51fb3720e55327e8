/*
 * Turns a filter condition into a list of numeric ranges and accepts a value when it is a Number
 * inside any of them. construct splits the condition on commas and hands each element to addRange.
 * addRange first tries to resolve the element as a service or protocol name through the database
 * managers. Failing that, it parses the element as a single number, a range, or an open bound. The
 * first element that fails stops parsing, and its message is returned.
 */
package rs.zendenix.icmynet.media.server.raw.filter;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.mapping.ProtocolManager;
import rs.zendenix.icmynet.manager.mapping.ServiceManager;
import rs.zendenix.icmynet.media.shared.MediaConversationFilters;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;
import rs.zendenix.icmynet.model.mapping.ServicePort;

public class NumberRangeFilter extends ConversationFilter {

    /**
     * Filled by construct and read by acceptable, so an empty list accepts nothing. Ranges added
     * before a failing element stay in the list.
     */
    private List<NumberRange> conditions;

    /**
     * Both managers are bound to an entity manager that construct closes on exit, so they are
     * usable only while construct runs.
     */
    private ProtocolManager protocols;

    private ServiceManager services;

    protected NumberRangeFilter(String condition, String field, MediaConversationFilters type) {
        super(condition, field, type);
    }

    /**
     * Returns null when every element parsed, or the message of the first element that failed. The
     * range list is recreated on each call.
     */
    @Override
    protected String construct(String condition) {
        conditions = new ArrayList<NumberRange>();

        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        try {
            protocols = new ProtocolManager();
            protocols.setEm(em);
            services = new ServiceManager();
            services.setEm(em);

            // String.split drops trailing empty strings, so "80," is handled like "80".
            if (condition.contains(",")) {
                String[] elements = condition.split(",");
                for (String element: elements) {
                    String error = addRange(element);
                    if (error != null) {
                        return error;
                    }
                }
            } else {
                String error = addRange(condition);
                if (error != null) {
                    return error;
                }
            }

            return null;
        } finally {
            em.close();
        }
    }

    /**
     * Each element will be treated as following:
     *      - Name (e.g. HTTP) to be mapped on its port/(protocol) value
     *      - Number as a single value (e.g. port=80)
     *      - Number as range (e.g. port=80-100)
     *      - Number as >/>= limit (e.g. port=>100 / port=>=100)
     *      - Number as </<= limit (e.g. port=<100 / port=<=100)
     */
    private String addRange(String input) throws IllegalArgumentException {
        String condition = input.trim();

        // The name lookup's error text is discarded. Only a successful mapping (null) ends the
        // method; otherwise the element falls through to numeric parsing, so for a port filter
        // "80" is first looked up as a service name.
        String named = addNamedRange(condition);
        if (named == null) {
            return null;
        }

        // Bounds are tested before "-", so "<-5" becomes an upper limit of -6 rather than a range.
        // A strict bound becomes inclusive: "<100" gives 99 and "<=100" gives 100, with null for
        // the open lower side.
        if (condition.contains("<")) {
            condition = condition.replace("<", "");
            boolean hasEquals = false;
            if (condition.contains("=")) {
                hasEquals = true;
                condition = condition.replace("=", "");
            }

            try {
                conditions.add(new NumberRange(null, Long.parseLong(condition) - (hasEquals ? 0 : 1)));
            } catch (NumberFormatException e) {
                return "No valid number in condition \"" + input.trim() + "\"";
            }
        } else if (condition.contains(">")) {
            condition = condition.replace(">", "");
            boolean hasEquals = false;
            if (condition.contains("=")) {
                hasEquals = true;
                condition = condition.replace("=", "");
            }

            try {
                conditions.add(new NumberRange(Long.parseLong(condition) + (hasEquals ? 0 : 1), null));
            } catch (NumberFormatException e) {
                return "No valid number in condition \"" + input.trim() + "\"";
            }
        } else if (condition.contains("-")) {
            // Exactly two parts are required: "80-100" becomes 80 to 100, while "80-90-100" is
            // rejected. The bounds are kept in the order written.
            String[] split = condition.split("-");
            if (split.length != 2) {
                return "No valid range in condition \"" + input.trim() + "\"";
            } else {
                try {
                    conditions.add(new NumberRange(Long.parseLong(split[0]), Long.parseLong(split[1])));
                } catch (NumberFormatException e) {
                    return "No valid range in condition \"" + input.trim() + "\"";
                }
            }
        } else {
            try {
                Long number = Long.parseLong(condition);
                conditions.add(new NumberRange(number, number));
            } catch (NumberFormatException e) {
                return "Not a valid number in condition \"" + input.trim() + "\"";
            }
        }

        return null;
    }

    /**
     * Adds one single-value range per mapped port or protocol number and returns null. Returns an
     * error string when the name has no mapping or the filter type has no name table.
     */
    private String addNamedRange(String input) {
        String condition = input.trim();
        if (type == MediaConversationFilters.PORT_FILTER) {
            ServiceInfo service = services.getServiceByName(condition);
            if (service != null) {
                for (ServicePort port: service.getServicePorts()) {
                    conditions.add(new NumberRange(
                        new Long(port.getPort().intValue()),
                        new Long(port.getPort().intValue())
                    ));
                }
                return null;
            } else {
                return "No port mappings for \"" + condition + "\"";
            }
        } else if (type == MediaConversationFilters.PROTOCOL_FILTER) {
            List<ProtocolInfo> list = protocols.getProtocolByName(condition);
            if (list != null && list.size() > 0) {
                for (ProtocolInfo protocol: list) {
                    conditions.add(new NumberRange(
                        Long.valueOf(protocol.getProtocolNumber().longValue()),
                        Long.valueOf(protocol.getProtocolNumber().longValue())
                    ));
                }
                return null;
            } else {
                return "No protocol mappings for \"" + condition + "\"";
            }
        } else if (type == MediaConversationFilters.ID_FILTER) {
            // ID filters never map names, so every ID element goes on to numeric parsing.
            return "ID cannot be mapped with \"" + condition + "\"";
        }
        return "Unknown type for mapping \"" + condition + "\"";
    }

    /**
     * Only Number values are tested, by their long value, so 80.9 is checked as 80. Any other
     * value, or an empty range list, gives false.
     */
    @Override
    protected boolean acceptable(Object value) {
        if (value instanceof Number) {
            Number number = (Number) value;
            for (NumberRange range: conditions) {
                if (range.inRange(number.longValue())) {
                    return true;
                }
            }
        }
        return false;
    }

}
