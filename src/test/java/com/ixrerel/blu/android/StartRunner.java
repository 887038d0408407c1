package com.ixrerel.blu.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's start command (see README): runs the app from its launcher under Robolectric with the stand-in
 * backend (started by TestApp), from the link that -Dlink names if any, then one step a line from the file named by -Dsteps (else standard input): `tap ID`, `tap "TEXT"`,
 * `type ID TEXT` (a field, or the first field inside the view), `touch ID` (a finger's tap), `press ID` (a long press),
 * `js METHOD [ARG ...]` (the shown page calls its JavaScript bridge), `back`, `wait [MS]`. After each step it prints the screen and saves it as a PNG under
 * target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Activities started for a result, which goes back to the one below when they finish. */
    private final Set<Activity> forResult = new HashSet<>();
    private int screen;

    @Test
    public void run() throws Exception {
        try {
            // the launcher, or the link that -Dlink names delivered to it as Android delivers a VIEW intent
            String link = System.getProperty("link", "");
            launch(new Intent(link.isEmpty() ? Intent.ACTION_MAIN : Intent.ACTION_VIEW)
                    .setData(link.isEmpty() ? null : android.net.Uri.parse(link))
                    .setClassName("com.ixrerel.blu.android", "com.ixrerel.blu.android.InitActivity"));
            settle(3000);
            show("start");
            String file = System.getProperty("steps", "");
            BufferedReader in = new BufferedReader(file.isEmpty()
                    ? new InputStreamReader(System.in) : new FileReader(file));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                step(line);
                show(line);
            }
        } finally {
            BackendServer.stop();
        }
    }

    private void step(String line) {
        String[] w = line.split("\\s+", 3);
        Activity activity = current();
        if (activity == null && !w[0].equals("wait")) {
            System.out.println("!! no activity");
            return;
        }
        View root = activity == null ? null : activity.getWindow().getDecorView();
        Dialog dialog = topDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root;
        switch (w[0]) {
            case "tap": {
                String text = w[1].startsWith("\"") ? line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')) : null;
                View v = text != null ? byText(top, text) : byId(top, w[1]);
                if (v == null) v = text != null ? byText(root, text) : byId(root, w[1]);
                // a tap lands on the view, else on the nearest ancestor that takes clicks, as a touch does
                while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v == null && text != null && popupItem(text)) v = root;
                else if (v == null) System.out.println("!! no view " + w[1]); else v.performClick();
                settle(1500);
                break;
            }
            case "type": {
                EditText v = field(byId(top, w[1]));
                if (v == null) v = field(byId(root, w[1]));
                if (v != null) v.setText(w.length > 2 ? w[2] : "");
                else System.out.println("!! no field " + w[1]);
                settle(300);
                break;
            }
            case "touch": {
                // a finger's tap (down, then up) at the middle of the view, for views that read touches rather than clicks
                View v = byId(top, w[1]);
                if (v == null) v = byId(root, w[1]);
                if (v == null) {
                    System.out.println("!! no view " + w[1]);
                    break;
                }
                int[] at = new int[2];
                v.getLocationInWindow(at);
                float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                settle(1500);
                break;
            }
            case "press": {
                // a long press on the view, else on the nearest ancestor that takes long clicks
                View v = byId(top, w[1]);
                if (v == null) v = byId(root, w[1]);
                while (v != null && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v == null) System.out.println("!! no view " + w[1]); else v.performLongClick();
                settle(1500);
                break;
            }
            case "js": {
                // the shown web page calls its Java bridge: `js METHOD [ARG ...]` on the object a WebView registered
                android.webkit.WebView web = webView(top);
                if (web == null) web = webView(root);
                Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("AndroidBrivoLorJsInterface");
                String[] args = line.split("\\s+");
                java.lang.reflect.Method method = null;
                for (java.lang.reflect.Method m : bridge == null ? new java.lang.reflect.Method[0] : bridge.getClass().getMethods()) {
                    if (m.getName().equals(args[1]) && m.getParameterCount() == args.length - 2) method = m;
                }
                if (method == null) {
                    System.out.println("!! no bridge call " + line);
                    break;
                }
                Object[] values = new Object[args.length - 2];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    values[i] = type == int.class ? Integer.parseInt(args[i + 2]) : type == boolean.class ? Boolean.parseBoolean(args[i + 2]) : args[i + 2];
                }
                try {
                    System.out.println("js " + args[1] + " -> " + method.invoke(bridge, values));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                settle(1500);
                break;
            }
            case "back":
                activity.onBackPressed();
                settle(1500);
                break;
            case "wait":
                settle(w.length > 1 ? Long.parseLong(w[1]) : 3000);
                break;
            default:
                System.out.println("!! unknown step " + line);
        }
    }

    private Activity current() {
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            if (stack.isEmpty()) break;
            if (forResult.remove(done)) {
                shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
            }
            stack.peek().restart().start().resume();
        }
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void launch(Intent intent) {
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) stack.pop().pause().stop().destroy();
        if (!stack.isEmpty()) stack.peek().pause().stop();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().destroy();
        }
        stack.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for up to ms of real time (the backend answers on other threads), following launches. */
    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = stack.isEmpty() ? null : stack.peek().get();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            ShadowActivity.IntentForResult started = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                if (started != null && started.requestCode >= 0) forResult.add(stack.peek().get());
                continue;
            }
            current();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void show(String step) throws Exception {
        Activity a = current();
        System.out.println("== screen " + (++screen) + " after: " + step);
        if (a == null) {
            System.out.println("(no activity)");
            return;
        }
        System.out.println("activity: " + a.getClass().getName());
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) System.out.println("fragment: " + f.getClass().getName()
                        + (f instanceof DialogFragment ? " (dialog)" : ""));
            }
        }
        Dialog d = topDialog();
        if (d != null && d.isShowing()) {
            System.out.println("dialog: " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), "  ");
        }
        View root = a.getWindow().getDecorView();
        dump(root, "");
        File dir = new File("target/screens");
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            root.draw(canvas);
            if (d != null && d.isShowing()) {
                View top = d.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            File png = new File(dir, "screen-" + screen + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + png.getPath());
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? name(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof android.webkit.WebView ? " <" + shadowOf((android.webkit.WebView) v).getLastLoadedUrl() + ">" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    /** The first shown view with that id (a hidden tab keeps its views), else the first one. */
    private static View byId(View root, String id) {
        int res = root.getResources().getIdentifier(id, "id", "com.ixrerel.blu.android");
        if (res == 0) return null;
        View shown = shownById(root, res);
        return shown != null ? shown : root.findViewById(res);
    }

    private static View shownById(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownById(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view itself when it is a text field, else the first field inside it (e.g. a TextInputLayout's). */
    private static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = field(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item with that text in the popup window (a popup menu's list) shown last, if it is showing. */
    private static boolean popupItem(String text) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup == null || !popup.isShowing() ? null : byText(popup.getContentView(), text);
        if (v == null) return false;
        while (v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        return true;
    }

    /** The current activity's dialog shown last that is still showing (one shown over another may have closed). */
    private Dialog topDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && c == current()) return shown.get(i);
        }
        return null;
    }

    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView && v.isShown()) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
