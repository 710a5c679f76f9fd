/*
 * Portal stand-in (the app's backend) for local runs and tests: loads its settings
 * (stubs/server/portal-settings.properties) and the files they name (the user-agreement page, an
 * APK to serve).
 */
package stub.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The file is looked up in the folder ca-settings.properties came from (CaSettings.dir), else on
 * the class path. It is read as UTF-8.
 */
public class PortalSettings {
    public static final String FILE_NAME = "portal-settings.properties";

    /** The loaded settings; tests may change values at run time. */
    public static final Properties props = new Properties();

    static {
        load();
    }

    /** (Re)reads the settings. */
    public static synchronized void load() {
        props.clear();
        try {
            InputStream in = open(FILE_NAME);
            if (in == null) {
                throw new IllegalStateException("portal stand-in: " + FILE_NAME + " not found");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                props.load(reader);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("portal stand-in: cannot read settings", e);
        }
    }

    public static String get(String key, String def) {
        String v = props.getProperty(key);
        return v == null ? def : v.trim();
    }

    public static int getInt(String key, int def) {
        String v = get(key, "");
        return v.isEmpty() ? def : Integer.parseInt(v);
    }

    /** appKey -> secret, from the "appkey." settings. */
    public static Map<String, String> appKeys() {
        TreeMap<String, String> keys = new TreeMap<String, String>();
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith("appkey.")) {
                keys.put(name.substring("appkey.".length()), props.getProperty(name).trim());
            }
        }
        return keys;
    }

    /** The bytes of a file the settings name (relative to the settings folder), or null if missing. */
    public static byte[] read(String name) throws IOException {
        InputStream in = open(name);
        return in == null ? null : Forms.readAll(in);
    }

    private static InputStream open(String name) throws IOException {
        File f = new File(name);
        if (!f.isAbsolute() && CaSettings.dir != null) {
            f = new File(CaSettings.dir, name);
        }
        if (f.isFile()) {
            return Files.newInputStream(f.toPath());
        }
        return PortalSettings.class.getResourceAsStream("/" + name);
    }
}
