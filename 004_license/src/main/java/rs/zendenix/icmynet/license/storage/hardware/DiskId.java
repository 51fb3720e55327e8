package rs.zendenix.icmynet.license.storage.hardware;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Disk/installation identification (Linux): the machine id, else the UUID of the root file system.
 */
public class DiskId {

    /**
     * @return the machine id or the root file system's UUID
     * @throws IOException if neither can be read
     */
    public static String getId() throws IOException {
        // /etc/machine-id wins; an empty or unreadable file falls through to the next one.
        for (String name : new String[] { "/etc/machine-id", "/var/lib/dbus/machine-id" }) {
            Path p = Paths.get(name);
            if (Files.isReadable(p)) {
                String id = new String(Files.readAllBytes(p)).trim();
                if (!id.isEmpty()) return id;
            }
        }
        String rootDevice = null;
        // There is no break: if several mounts are on "/", the last listed one is used.
        for (String line : Files.readAllLines(Paths.get("/proc/self/mounts"))) {
            String[] f = line.split(" ");
            if (f.length > 1 && f[1].equals("/") && f[0].startsWith("/dev/")) {
                rootDevice = f[0];
            }
        }
        // listFiles gives null when the directory is missing, which also ends in the exception
        // below.
        File[] uuids = new File("/dev/disk/by-uuid").listFiles();
        if (rootDevice != null && uuids != null) {
            // toRealPath resolves the by-uuid symlinks so they compare equal to the device; it
            // throws IOException if a path is gone.
            Path root = Paths.get(rootDevice).toRealPath();
            for (File uuid : uuids) {
                if (uuid.toPath().toRealPath().equals(root)) return uuid.getName();
            }
        }
        throw new IOException("No machine id or root file system UUID");
    }
}
