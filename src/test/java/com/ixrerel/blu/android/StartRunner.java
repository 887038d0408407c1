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
 * `type ID TEXT` (a field, or the first field inside the view), `back`, `wait [MS]`, `js NAME.METHOD ARG` (the shown
 * WebView's page calls the app's JavaScript bridge). After each step it prints the screen and saves it as a PNG under
 * target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Activities started for a result, which goes back to the one below when they finish. */
    private final Set<Activity> forResult = new HashSet<>();
    /** Results waiting for the activity they go back to. */
    private final java.util.Map<Activity, Runnable> results = new java.util.HashMap<>();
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
        Dialog dialog = activity == null ? null : topDialog(activity);
        View top = dialog != null ? dialog.getWindow().getDecorView() : root;
        switch (w[0]) {
            case "tap": {
                String text = w[1].startsWith("\"") ? line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')) : null;
                View v = text != null ? byText(top, text) : byId(top, w[1]);
                if (v == null) v = text != null ? byText(root, text) : byId(root, w[1]);
                // a tap lands on the view, else on the nearest ancestor that takes clicks, as a touch does
                while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v == null) System.out.println("!! no view " + w[1]); else v.performClick();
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
            case "back":
                // as a device does: a dialog over the screen takes the back press first
                if (dialog != null) dialog.onBackPressed(); else activity.onBackPressed();
                settle(1500);
                break;
            case "js": {
                // the page in the shown WebView calls the app's JavaScript bridge NAME.METHOD(ARG), as its script
                // would; {p} in ARG stands for the query parameter p of the page's address
                android.webkit.WebView web = webView(top);
                String[] call = w[1].split("\\.", 2);
                Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface(call[0]);
                if (bridge == null) {
                    System.out.println("!! no bridge " + w[1]);
                    break;
                }
                String arg = w.length > 2 ? w[2] : "";
                android.net.Uri page = android.net.Uri.parse(shadowOf(web).getLastLoadedUrl());
                for (String p : page.getQueryParameterNames()) arg = arg.replace("{" + p + "}", page.getQueryParameter(p));
                try {
                    java.lang.reflect.Method method = bridge.getClass().getMethod(call[1], String.class);
                    method.setAccessible(true);
                    method.invoke(bridge, arg);
                } catch (ReflectiveOperationException e) {
                    System.out.println("!! " + e);
                }
                settle(1500);
                break;
            }
            case "wait":
                settle(w.length > 1 ? Long.parseLong(w[1]) : 3000);
                break;
            default:
                System.out.println("!! unknown step " + line);
        }
    }

    private Activity current() {
        boolean popped = false;
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            pop();
            popped = true;
        }
        if (popped && !stack.isEmpty()) {
            Runnable result = results.remove(stack.peek().get());
            if (result != null) result.run();
            stack.peek().restart().start().resume();
        }
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Ends the finished top activity; its result waits for the one below to come back, as on a device. */
    private void pop() {
        Activity done = stack.pop().pause().stop().destroy().get();
        if (forResult.remove(done) && !stack.isEmpty()) {
            Activity below = stack.peek().get();
            int code = shadowOf(done).getResultCode();
            Intent data = shadowOf(done).getResultIntent();
            results.put(below, () -> shadowOf(below).receiveResult(done.getIntent(), code, data));
        }
    }

    private void launch(Intent intent) {
        launch(intent, null);
    }

    private void launch(Intent intent, android.content.ComponentName caller) {
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) pop();
        if (!stack.isEmpty()) stack.peek().pause().stop();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().destroy();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(activityClass(intent), intent);
        if (caller != null) shadowOf(next.get()).setCallingActivity(caller);
        stack.push(next.setup());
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
            if (next != null && next.getComponent() != null
                    && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) == null) {
                // on a device: another app that is not installed, or (for this app) a gap in the manifest
                System.out.println((next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())
                        ? "!! not in the manifest: " : "(not installed) ") + next.getComponent().flattenToShortString());
                continue;
            }
            if (next != null && next.getComponent() != null) {
                // an activity started for a result knows its caller, as on a device
                android.content.ComponentName caller = started != null && started.requestCode >= 0 ? top.getComponentName() : null;
                launch(next, caller);
                if (caller != null) forResult.add(stack.peek().get());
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
        Dialog d = topDialog(a);
        if (d != null) {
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
            if (d != null) {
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

    /** The last shown dialog still showing over this activity (a dialog of an activity below stays with it). */
    private static Dialog topDialog(Activity a) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == a) return d;
        }
        return null;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? name(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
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

    private static View byId(View root, String id) {
        int res = root.getResources().getIdentifier(id, "id", "com.ixrerel.blu.android");
        return res == 0 ? null : root.findViewById(res);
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

    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView && v.getVisibility() == View.VISIBLE) return (android.webkit.WebView) v;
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
