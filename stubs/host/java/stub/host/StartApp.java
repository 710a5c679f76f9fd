/*
 * The host's start command: stands in for a phone that starts the app. Inside Robolectric (as the
 * tests do, so the portal's TLS uses the security providers Robolectric installs) it starts the
 * stand-in server on this machine and the device's key store stand-in, then LaunchActivity as a
 * launcher would, and prints each screen it passes through (activity, visible
 * texts, a shown dialog), each toast and each Intent that leaves the app. It does the phone's part:
 * a back stack with results and lifecycle, bound services (robolectric.bindRealServices), list
 * rows, permission requests, the fingerprint prompt, pushes, and real drawings (NATIVE graphics).
 * Lines on standard input act as the user; README's start section lists them.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.customview.LocusPwdView;
import com.ixnetia.cs.ncd.ui.launch.LaunchActivity;
import com.ixnetia.testing.Host;
import com.ixnetia.testing.Touch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.PortalApks;
import stub.server.StubServer;

public class StartApp {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One run of the app inside Robolectric, driven by standard input. */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = App.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        /** A screen of the back stack, and the screen that started it for a result (requestCode >= 0). */
        private static class Screen {
            ActivityController<? extends Activity> controller;
            Activity starter;
            Intent intent;
            int requestCode;
        }

        private final Application app = RuntimeEnvironment.getApplication();
        private final List<Screen> stack = new ArrayList<>();
        private int toasts;
        private Object seenPrompt;
        private Object answeredPrompt;
        private Activity promptScreen;
        private Object answeredPermission;
        private String lastPrinted = "";

        @Test
        public void run() throws Exception {
            StubServer.start(28080);
            AndroidKeyStoreProvider.install();
            // The installed package is the portal's package of the manifest's version (a patch starts from it).
            Host.installedApk(app, PortalApks.apk(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode));
            launch();
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                String[] words = line.trim().split(" ", 2);
                try {
                    act(words[0], words.length > 1 ? words[1] : "");
                } catch (Throwable e) {
                    System.out.println("!! " + e);
                }
                settle();
            }
        }

        private void act(String command, String rest) throws Exception {
            String[] words = rest.split(" ");
            if (command.equals("click")) {
                click(find(rest));
            } else if (command.equals("type") && words.length > 1) {
                ((EditText) find(words[0])).setText(rest.substring(words[0].length() + 1));
            } else if (command.equals("back")) {
                top().onBackPressed();
            } else if (command.equals("wait")) {
                // The main looper's clock moves only when idleFor advances it, unlike on a phone.
                // So this waits 1.5 s of wall time and then moves the clock on by the same amount,
                // which lets posts delayed up to that run.
                Thread.sleep(1500);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            } else if (command.equals("gesture")) {
                Touch.draw(shown(LocusPwdView.class), rest);
            } else if (command.equals("sign")) {
                Touch.sign(top());
            } else if (command.equals("pin")) {
                Touch.type(shown(KeyboardView.class), rest);
            } else if (command.equals("finger") && rest.equals("ok")) {
                answeredPrompt = ShadowBiometricPrompt.getCurrentPrompt();
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            } else if (command.equals("finger")) {
                ShadowBiometricPrompt.failCurrentSessionOnce();
            } else if (command.equals("permit")) {
                ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                answeredPermission = asked;
                int[] results = new int[asked.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    if (rest.equals("yes")) {
                        // This is all or nothing, where the system dialog asks per permission.
                        // "yes" grants every requested permission, and "no" grants none, so each
                        // result is whatever the app already holds.
                        shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
                    }
                    results[i] = app.checkSelfPermission(asked.requestedPermissions[i]);
                }
                // The result goes straight to the screen, with no system dialog pausing and
                // resuming it in between.
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            } else if (command.equals("launch")) {
                // Every screen is closed, top first, and LaunchActivity starts anew. A launcher
                // tap on a running app would instead bring its existing task forward. Only the top
                // screen was resumed, so it alone is paused and stopped before it is destroyed.
                for (boolean shown = true; !stack.isEmpty(); shown = false) {
                    ActivityController<? extends Activity> closed = stack.remove(stack.size() - 1).controller;
                    (shown ? closed.pause().stop() : closed).destroy();
                }
                launch();
            } else if (command.equals("push") && words.length > 2) {
                Object extras = words[2].startsWith("{") ? map(new JSONObject(words[2])) : words[2];
                boolean clicked = words.length > 3 && words[3].equals("clicked");
                if (words[0].equals("tencent")) {
                    PushSender.tencent(app, clicked, Integer.parseInt(words[1]), extras);
                } else {
                    PushSender.xiaomi(app, clicked, Integer.parseInt(words[1]), extras);
                }
            }
        }

        private static Map<String, Object> map(JSONObject json) throws Exception {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                map.put(key, value instanceof JSONObject ? map((JSONObject) value) : value);
            }
            return map;
        }

        private void launch() {
            start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LaunchActivity.class), -1);
        }

        private Activity top() {
            return stack.get(stack.size() - 1).controller.get();
        }

        /** Lets posted work and replies run, follows started and finished screens, prints changes. */
        private void settle() throws InterruptedException {
            // Each settle runs at most 40 rounds of idling with 25 ms sleeps between them, about a
            // second. Work finishing later shows up only after a later command.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("~~ toast: " + ShadowToast.getTextOfLatestToast());
                }
                ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
                Intent fromApp = stack.isEmpty() ? shadowOf(app).getNextStartedActivity() : null;
                if (next != null || fromApp != null) {
                    start(next != null ? next.intent : fromApp, next != null ? next.requestCode : -1);
                } else if (!closeFinished()) {
                    Thread.sleep(25);
                }
            }
            print();
        }

        /** Starts a screen of the app as the system would; an Intent that no screen of the app takes leaves it. */
        private void start(Intent intent, int requestCode) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                return; // the system's permission dialog: print() shows the request, "permit" answers it
            }
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            // An Intent that resolves outside the app is only printed. A phone would open the
            // other app or show a chooser.
            if (resolved == null || !resolved.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("-> leaves the app: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
                return;
            }
            ActivityInfo info = resolved.activityInfo;
            Screen covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // Of the launch modes and Intent flags the system honours (singleTask, singleInstance,
            // FLAG_ACTIVITY_CLEAR_TOP, FLAG_ACTIVITY_NEW_TASK and others), only singleTop with the
            // same class already on top is followed. Every other start pushes a new screen.
            if (covered != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && top().getClass().getName().equals(info.name)) {
                covered.controller.pause().newIntent(intent).resume();
                return;
            }
            Screen screen = new Screen();
            screen.starter = covered == null ? null : top();
            screen.intent = intent;
            screen.requestCode = requestCode;
            if (covered != null) {
                covered.controller.pause();
            }
            try {
                screen.controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                        intent.setClassName(info.packageName, info.name)).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            stack.add(screen);
            if (covered != null) {
                covered.controller.stop();
            }
            print();
        }

        /** Closes one finished screen; if it was on top, the one below shows again and gets its result. */
        private boolean closeFinished() {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                if (screen.controller.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    Screen below = wasTop && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
                    if (wasTop) {
                        screen.controller.pause();
                    }
                    if (below != null) {
                        below.controller.restart();
                    }
                    if (screen.requestCode >= 0 && screen.starter != null && !screen.starter.isDestroyed()) {
                        ShadowActivity finished = shadowOf(screen.controller.get());
                        shadowOf(screen.starter).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
                    }
                    if (below != null) {
                        below.controller.resume();
                    }
                    (wasTop ? screen.controller.stop() : screen.controller).destroy();
                    print();
                    return true;
                }
            }
            return false;
        }

        private void print() {
            StringBuilder out = new StringBuilder(stack.isEmpty() ? "== the app has closed ==\n"
                    : "== " + top().getClass().getSimpleName() + " ==\n");
            List<View> roots = roots();
            for (View root : roots) {
                out.append(root == roots.get(0) ? "" : "-- dialog --\n");
                for (View view : shownViews(root, new ArrayList<>())) {
                    String id = view.getId() > 0 ? "[" + name(view) + "]" : "";
                    CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
                    if (text.length() > 0 || view instanceof EditText) {
                        String shown = text.length() > 0 ? text.toString() : "(" + ((TextView) view).getHint() + ")";
                        out.append("  ").append(id).append(id.isEmpty() ? "" : " ").append(shown).append('\n');
                    } else if (view.isClickable() && !id.isEmpty() && !(view instanceof AdapterView)) {
                        String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? " on" : " off") : "";
                        out.append("  ").append(id).append(state).append('\n');
                    }
                }
            }
            ShadowActivity.PermissionsRequest asked = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
            if (asked != null && asked != answeredPermission) {
                out.append("-- permission request (permit yes|no): ").append(String.join(", ", asked.requestedPermissions)).append('\n');
            }
            Object prompt = ShadowBiometricPrompt.getCurrentPrompt();
            if (prompt != seenPrompt) {
                seenPrompt = prompt;
                promptScreen = stack.isEmpty() ? null : top();
            }
            if (prompt != null && prompt != answeredPrompt && !stack.isEmpty() && promptScreen == top()) {
                out.append("-- fingerprint prompt (finger ok|fail) --\n");
            }
            if (!out.toString().equals(lastPrinted)) {
                lastPrinted = out.toString();
                System.out.print(lastPrinted);
            }
        }

        /** The top screen's window, then the dialogs it shows. */
        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            if (!stack.isEmpty()) {
                roots.add(top().getWindow().getDecorView());
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && owner(d.getContext()) == top()) {
                        roots.add(d.getWindow().getDecorView());
                    }
                }
            }
            return roots;
        }

        private static Context owner(Context context) {
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context;
        }

        /** The shown views under root, in drawing order. */
        private static List<View> shownViews(View view, List<View> out) {
            if (view.isShown()) {
                out.add(view);
                for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                    shownViews(((ViewGroup) view).getChildAt(i), out);
                }
            }
            return out;
        }

        /** Every shown view, the newest dialog's first, the screen's last. */
        private List<View> shownNewestFirst() {
            List<View> views = new ArrayList<>();
            List<View> roots = roots();
            for (int r = roots.size() - 1; r >= 0; r--) {
                shownViews(roots.get(r), views);
            }
            return views;
        }

        /** The shown view of this type, in the newest dialog first. */
        private <T extends View> T shown(Class<T> type) {
            for (View view : shownNewestFirst()) {
                if (type.isInstance(view)) {
                    return type.cast(view);
                }
            }
            throw new IllegalStateException("no " + type.getSimpleName() + " is shown");
        }

        /**
         * A shown view by id name, exact text or a field's hint, in the newest dialog first; for a
         * text that can't be tapped itself, the view around it that can (a list's row at most).
         */
        private View find(String key) {
            for (View view : shownNewestFirst()) {
                boolean byText = view instanceof TextView && (key.contentEquals(((TextView) view).getText())
                        || view instanceof EditText && key.equals(String.valueOf(((TextView) view).getHint())));
                if (byText || view.getId() > 0 && key.equals(name(view))) {
                    View at = view;
                    while (!at.isClickable() && at.getParent() instanceof View && !(at.getParent() instanceof AdapterView)) {
                        at = (View) at.getParent();
                    }
                    return at.isClickable() || at.getParent() instanceof AdapterView ? at : view;
                }
            }
            throw new IllegalStateException("nothing shown is called " + key);
        }

        /** A tap; on a list's row, the list's item click. */
        private static void click(View view) {
            if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int at = list.getPositionForView(view);
                list.performItemClick(view, at, list.getItemIdAtPosition(at));
            } else {
                view.performClick();
            }
        }

        private static String name(View view) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}
