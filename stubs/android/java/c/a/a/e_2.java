// Stand-in for the QR scanner library (reached by the app only under the shrunk names c.a.a.*),
// which no registry serves: a plain stand-in so the project's code runs here. Only the members
// the project calls, under the names it calls them by.
package c.a.a;

import android.app.Activity;
import android.content.Intent;

/**
 * Scanner manager: b() = the instance, a(config) = init, a(activity, callback) = start a scan.
 * There is no camera here: a scan opens QrInputActivity, where the user types the text a QR code
 * holds, and "确定" hands that text to the stored callback.
 */
public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    public d_2 config;
    public c_2 callback;

    /** Called with the text of a scanned code. */
    public interface c_2 {
        void a(String result);
    }

    private e_2() {
    }

    /** The instance. */
    public static e_2 b() {
        return INSTANCE;
    }

    /** Stores the configuration for the next scans. */
    public e_2 a(d_2 config) {
        this.config = config;
        return this;
    }

    /** Stores the callback and opens the input screen. */
    public void a(Activity activity, c_2 callback) {
        this.callback = callback;
        activity.startActivity(new Intent(activity, QrInputActivity.class));
    }

    /** The stored configuration, or the builder's defaults when none was set. */
    public d_2 configOrDefault() {
        return config != null ? config : new d_2.a_2().a();
    }
}
