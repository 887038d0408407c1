package com.ixrerel.blu.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RemoteViews;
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
import java.util.List;
import java.util.Set;

/**
 * The host's start command (see README): runs the app from its launcher under Robolectric with the stand-in
 * backend (started by TestApp), from the link that -Dlink names or the push that -Dpush gives if any, then one step a line from the file named by -Dsteps (else standard input): `tap ID`, `tap "TEXT"`,
 * `type ID TEXT` (a field, or the first field inside the view), `back`, `wait [MS]`. After each step it prints the screen and saves it as a PNG under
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
            // the launcher, or the link that -Dlink names delivered to it as Android delivers a VIEW intent, or the push
            // that -Dpush gives, opened from its notification; -Dactivity=NAME starts that screen with its own intent
            String link = System.getProperty("link", "");
            String push = System.getProperty("push", "");
            if (!push.isEmpty()) {
                openPush(push);
            } else {
                launch(new Intent(link.isEmpty() ? Intent.ACTION_MAIN : Intent.ACTION_VIEW)
                        .setData(link.isEmpty() ? null : android.net.Uri.parse(link))
                        .setClassName("com.ixrerel.blu.android", "com.ixrerel.blu.android." + System.getProperty("activity", "InitActivity")));
            }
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

    /**
     * Delivers the push (extras key=value&amp;key=value: title, message, url, carouselItems...) to the app's push receiver
     * as the push SDK does, prints the notifications posted and opens the last one as a tap on it does.
     */
    private void openPush(String extras) throws Exception {
        Intent push = new Intent().setClassName("com.ixrerel.blu.android", "com.ixrerel.blu.android.broadcastreceivers.TelnenixNotificationReceiver");
        for (String pair : extras.split("&")) {
            push.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : posted) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            RemoteViews views = n.bigContentView != null ? n.bigContentView : n.contentView;
            if (views != null) dump(views.apply(RuntimeEnvironment.getApplication(), null), "  ");
        }
        if (!posted.isEmpty()) posted.get(posted.size() - 1).contentIntent.send();
    }

    private void step(String line) {
        String[] w = line.split("\\s+", 3);
        Activity activity = current();
        if (activity == null && !w[0].equals("wait")) {
            System.out.println("!! no activity");
            return;
        }
        View root = activity == null ? null : activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root;
        switch (w[0]) {
            case "tap": {
                String text = w[1].startsWith("\"") ? line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')) : null;
                // `tap ID N`: the N-th view (from 0) with that id, e.g. an item of a list
                int nth = text == null && w.length > 2 ? Integer.parseInt(w[2]) : 0;
                View v = text != null ? byText(top, text) : byId(top, w[1], nth);
                if (v == null) v = text != null ? byText(root, text) : byId(root, w[1], nth);
                // a tap lands on the view, else on the nearest ancestor that takes clicks, as a touch does; where none
                // does, it is a touch on the window at the view's middle (e.g. for a list that watches touches)
                View hit = v;
                while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v == null) System.out.println("!! no view " + w[1]);
                else if (!hit.isShown()) System.out.println("!! not shown " + w[1]); // hidden: nothing a finger can reach
                else if (!v.isEnabled()) System.out.println("!! not enabled " + w[1]); // a touch does nothing there either
                else if (v.isClickable()) v.performClick(); else touch(hit);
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

    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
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

    /**
     * Runs the main looper for up to ms of real time (the backend answers on other threads), its clock going along
     * (so that what the app posts for later runs), following launches.
     */
    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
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
        Dialog d = ShadowDialog.getLatestDialog();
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
        return byId(root, id, 0);
    }

    private static View byId(View root, String id, int nth) {
        int res = root.getResources().getIdentifier(id, "id", "com.ixrerel.blu.android");
        java.util.List<View> found = new java.util.ArrayList<>();
        if (res != 0) collect(root, res, found);
        return found.size() > nth ? found.get(nth) : null;
    }

    private static void collect(View v, int id, java.util.List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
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
