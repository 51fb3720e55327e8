package rs.zendenix.icmynet.license.storage.hardware;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CPU identification read from /proc/cpuinfo (Linux).
 */
public class CpuId {

    /** identifying fields: x86 first, then ARM */
    private static final List<String> KEYS = Arrays.asList(
            "vendor_id", "model name", "cpu family", "model", "stepping",
            "CPU implementer", "CPU architecture", "CPU variant", "CPU part", "CPU revision");

    /**
     * @return the CPU serial number if the kernel reports one, else the CPU's identifying fields joined with '/'
     * @throws IOException if /proc/cpuinfo can't be read or holds none of these fields
     */
    public static String getId() throws IOException {
        // Kept in the order the fields first appear in the file, not the order of KEYS.
        Map<String, String> found = new LinkedHashMap<>();
        String serial = null;
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            int colon = line.indexOf(':');
            // Blank separator lines have no colon and are skipped.
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            // A serial of only zeros is ignored; a later non-zero serial line replaces an earlier
            // one.
            if (key.equalsIgnoreCase("serial") && !value.replace("0", "").isEmpty()) {
                serial = value;
            } else if (KEYS.contains(key) && !found.containsKey(key)) {
                found.put(key, value);
            }
        }
        if (serial != null) return serial;
        if (found.isEmpty()) throw new IOException("No CPU id in /proc/cpuinfo");
        return String.join("/", found.values());
    }
}
