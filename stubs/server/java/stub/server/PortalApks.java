/*
 * Portal stand-in (the app's backend) for local runs and tests: the app packages it serves for
 * updates. Each version's package is a small zip made here (the same bytes for the same version,
 * so the app a test installs can be an older one), unless the settings name a file for the
 * newest; a patch from an older version to the newest is a bsdiff patch made with jbsdiff.
 */
package stub.server;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PortalApks {

    private static final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

    /** The package of a version: a manifest, a code file and assets, mostly shared between versions. */
    public static byte[] apk(int version) {
        String key = "apk" + version;
        byte[] bytes = cache.get(key);
        if (bytes == null) {
            bytes = build(version);
            cache.put(key, bytes);
        }
        return bytes;
    }

    /** The newest package: app.apkFile when set, else the one made for app.latestVersion. */
    public static byte[] newest() {
        String file = PortalSettings.get("app.apkFile", "");
        if (file.isEmpty()) {
            return apk(PortalSettings.getInt("app.latestVersion", 1));
        }
        try {
            byte[] bytes = PortalSettings.read(file);
            if (bytes == null) {
                throw new IllegalStateException("portal stand-in: app.apkFile not found: " + file);
            }
            return bytes;
        } catch (IOException e) {
            throw new IllegalStateException("portal stand-in: cannot read app.apkFile " + file, e);
        }
    }

    /** The bsdiff patch from the package of a version to the newest one. */
    public static byte[] patch(int from) {
        byte[] target = newest();
        String key = "patch" + from + "-" + Forms.md5Hex(target);
        byte[] bytes = cache.get(key);
        if (bytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                Diff.diff(apk(from), target, out);
            } catch (Exception e) {
                throw new IllegalStateException("portal stand-in: cannot make the patch from " + from, e);
            }
            bytes = out.toByteArray();
            cache.put(key, bytes);
            StubServer.log("portal: patch " + from + " -> newest, " + bytes.length + " bytes");
        }
        return bytes;
    }

    /** True when a patch is offered from the version (listed in app.patchFrom). */
    public static boolean patchOffered(int from) {
        for (String v : PortalSettings.get("app.patchFrom", "").split(",")) {
            if (v.trim().equals(String.valueOf(from))) {
                return true;
            }
        }
        return false;
    }

    /** Makes the newest package and the offered patches now rather than on the first request. */
    public static void prepare() {
        newest();
        for (String v : PortalSettings.get("app.patchFrom", "").split(",")) {
            if (!v.trim().isEmpty()) {
                patch(Integer.parseInt(v.trim()));
            }
        }
    }

    private static byte[] build(int version) {
        // Code shared by every version, then a part that grows and changes with the version.
        Random shared = new Random(20260115L);
        byte[] code = new byte[24 * 1024 + version * 256];
        shared.nextBytes(code);
        byte[] changed = new byte[version * 256];
        new Random(version).nextBytes(changed);
        System.arraycopy(changed, 0, code, 24 * 1024, changed.length);
        String manifest = "<manifest package=\"com.ixnetia.cs.ncd\" android:versionCode=\"" + version + "\"/>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.setLevel(Deflater.NO_COMPRESSION);
            entry(zip, "AndroidManifest.xml", manifest.getBytes(StandardCharsets.UTF_8));
            entry(zip, "classes.dex", code);
            entry(zip, "assets/version.txt", String.valueOf(version).getBytes(StandardCharsets.UTF_8));
            zip.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(1767225600000L);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }
}
