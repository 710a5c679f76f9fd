/*
 * CA platform stand-in for local runs and tests: loads its settings
 * (stubs/server/ca-settings.properties) and the department list (stubs/server/ca-departments.txt).
 */
package stub.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The settings file is looked up as: system property {@code stub.ca.settings} (a file path), else
 * {@code stubs/server/ca-settings.properties} under the working directory or one of its parents,
 * else the class-path resource {@code /ca-settings.properties}. It is read as UTF-8.
 */
public class CaSettings {
    public static final String FILE_NAME = "ca-settings.properties";

    /** The loaded settings; tests may change values at run time. */
    public static final Properties props = new Properties();

    /** Departments as {deptNo, deptName}, in file order; tests may change the list. */
    public static final List<String[]> departments = Collections.synchronizedList(new ArrayList<String[]>());

    /** Directory the settings came from (null when read from the class path). */
    public static File dir;

    static {
        load();
    }

    /** (Re)reads the settings and the department file. */
    public static synchronized void load() {
        props.clear();
        departments.clear();
        dir = null;
        try {
            File file = findFile();
            if (file != null) {
                dir = file.getAbsoluteFile().getParentFile();
                readProps(new FileInputStream(file));
            } else {
                InputStream in = CaSettings.class.getResourceAsStream("/" + FILE_NAME);
                if (in == null) {
                    throw new IllegalStateException("CA stand-in: " + FILE_NAME + " not found (set -Dstub.ca.settings=<path>)");
                }
                readProps(in);
            }
            String deptName = props.getProperty("departments.file", "ca-departments.txt");
            InputStream deptIn = null;
            if (dir != null && new File(dir, deptName).isFile()) {
                deptIn = new FileInputStream(new File(dir, deptName));
            } else {
                deptIn = CaSettings.class.getResourceAsStream("/" + deptName);
            }
            if (deptIn != null) {
                readDepartments(deptIn);
            }
        } catch (IOException e) {
            throw new IllegalStateException("CA stand-in: cannot read settings", e);
        }
    }

    private static File findFile() {
        String explicit = System.getProperty("stub.ca.settings");
        if (explicit != null && !explicit.isEmpty()) {
            return new File(explicit);
        }
        File d = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (d != null) {
            File f = new File(d, "stubs" + File.separator + "server" + File.separator + FILE_NAME);
            if (f.isFile()) {
                return f;
            }
            d = d.getParentFile();
        }
        return null;
    }

    private static void readProps(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            props.load(reader);
        } finally {
            reader.close();
        }
    }

    /** Lines "deptNo|deptName"; blank lines and lines starting with '#' are skipped. */
    private static void readDepartments(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int bar = line.indexOf('|');
                if (bar <= 0) {
                    continue;
                }
                departments.add(new String[]{line.substring(0, bar).trim(), line.substring(bar + 1).trim()});
            }
        } finally {
            reader.close();
        }
    }

    public static String get(String key, String def) {
        String v = System.getProperty(key, props.getProperty(key));
        return v == null ? def : v.trim();
    }

    public static int getInt(String key, int def) {
        String v = props.getProperty(key);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        return Integer.parseInt(v.trim());
    }

    public static boolean getBool(String key, boolean def) {
        String v = props.getProperty(key);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        return Boolean.parseBoolean(v.trim());
    }

    /** Entries "prefix.name=value" as name → value, in no particular order. */
    public static Map<String, String> withPrefix(String prefix) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                map.put(name.substring(prefix.length()), props.getProperty(name).trim());
            }
        }
        return map;
    }

    /** Known app keys → secrets ("appkey.KEY=SECRET"). */
    public static Map<String, String> appKeys() {
        return withPrefix("appkey.");
    }

    public static String departmentName(String deptNo) {
        synchronized (departments) {
            for (String[] d : departments) {
                if (d[0].equals(deptNo)) {
                    return d[1];
                }
            }
        }
        return null;
    }
}
