/*
 * The host's start command: stands in for a phone that starts the app. It starts the stand-in
 * server on this machine and the device's key store stand-in, then Robolectric starts App and LaunchActivity as a launcher would, and
 * prints each screen it passes through (activity and visible texts). Lines on standard input act
 * as the user: "click <id or text>", "type <id> <text>", "back", "wait", "quit".
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.ui.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

public class StartApp {

    public static void main(String[] args) throws Exception {
        StubServer.start(28080);
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One run of the app inside Robolectric, driven by standard input. */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = App.class)
    public static class Session {

        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private Dialog shownDialog;

        @Test
        public void run() throws Exception {
            AndroidKeyStoreProvider.install();
            stack.add(Robolectric.buildActivity(LaunchActivity.class).setup());
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit") && !stack.isEmpty()) {
                String[] words = line.trim().split(" ", 3);
                if (words[0].equals("click") && words.length > 1) {
                    View view = find(line.trim().substring(6));
                    if (view != null) {
                        view.performClick();
                    }
                } else if (words[0].equals("type") && words.length > 2) {
                    View view = find(words[1]);
                    if (view instanceof EditText) {
                        ((EditText) view).setText(words[2]);
                    }
                } else if (words[0].equals("back")) {
                    top().onBackPressed();
                } else if (words[0].equals("wait")) {
                    Thread.sleep(1500);
                }
                settle();
            }
        }

        private Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        /** Lets posted work and replies run, follows started and finished screens, prints changes. */
        private void settle() throws InterruptedException {
            for (int i = 0; i < 40 && !stack.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(top()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = loadActivity(next.getComponent().getClassName());
                    stack.add(Robolectric.buildActivity(type, next).setup());
                    print();
                    continue;
                }
                while (!stack.isEmpty() && top().isFinishing()) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).resume();
                        print();
                    }
                }
                Thread.sleep(25);
            }
            print();
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> loadActivity(String name) {
            try {
                return (Class<? extends Activity>) Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private String lastPrinted = "";

        private void print() {
            if (stack.isEmpty()) {
                System.out.println("== the app has closed ==");
                return;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            shownDialog = dialog != null && dialog.isShowing() && owner(dialog.getContext()) == top() ? dialog : null;
            StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + " ==\n");
            texts(top().getWindow().getDecorView(), out);
            if (shownDialog != null) {
                out.append("-- dialog --\n");
                texts(shownDialog.getWindow().getDecorView(), out);
            }
            if (!out.toString().equals(lastPrinted)) {
                lastPrinted = out.toString();
                System.out.print(lastPrinted);
            }
        }

        private static Context owner(Context context) {
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context;
        }

        private void texts(View view, StringBuilder out) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String id = view.getId() > 0 ? "[" + view.getResources().getResourceEntryName(view.getId()) + "] " : "";
                out.append("  ").append(id).append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }

        /** A shown view by id name or by its exact text, in the dialog first. */
        private View find(String key) {
            View found = shownDialog != null ? find(shownDialog.getWindow().getDecorView(), key) : null;
            return found != null ? found : find(top().getWindow().getDecorView(), key);
        }

        private View find(View view, String key) {
            if (!view.isShown()) {
                return null;
            }
            boolean byId = view.getId() > 0 && key.equals(safeName(view));
            boolean byText = view instanceof TextView && key.contentEquals(((TextView) view).getText());
            if (byId || byText) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View v = find(((ViewGroup) view).getChildAt(i), key);
                    if (v != null) {
                        return byText ? v : (v.isClickable() || !(v.getParent() instanceof View) ? v : clickableParent(v));
                    }
                }
            }
            return null;
        }

        private static View clickableParent(View v) {
            View at = v;
            while (!at.isClickable() && at.getParent() instanceof View) {
                at = (View) at.getParent();
            }
            return at.isClickable() ? at : v;
        }

        private static String safeName(View view) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}
