package app.security.ui;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's log: log(String) writes to logcat, log(Context, String) shows the message as a toast.
 */
public class AppLogger {

    public static final String TAG = "ncd";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Context context, String msg) {
        Toast.makeText(context, String.valueOf(msg), Toast.LENGTH_SHORT).show();
    }
}
