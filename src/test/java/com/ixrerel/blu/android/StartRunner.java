/*
 * Drives the app by hand under Robolectric: run() picks the entry (a push, a link or a launcher
 * intent), then for each step line calls step() to act on the screen and show() to print and draw
 * it. Robolectric only records the activities an app starts, so this class keeps its own back
 * stack of activity controllers: settle() polls for started intents and hands them to launch(),
 * while current() and pop() end finishing activities and later deliver their results to the one
 * below through forResult and results. Every action must be followed by settle(), so that
 * launches, delayed posts, backend answers and started services happen before show() reads the
 * screen.
 */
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.SeekBar;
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
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's start command (see README): runs the app from its launcher under Robolectric with the stand-in
 * backend (started by TestApp), from the link that -Dlink names or the push that -Dpush gives if any, then one step a line from the file named by -Dsteps (else standard input): `tap ID [N]` (the N-th shown view with that id), `tap "TEXT"`,
 * `touch ID` or `touch "TEXT"` (a touch at the view's centre, taken by the top-most view there),
 * `type ID TEXT` (a field, or the first field inside the view), `drag ID PERMILLE` (a seek bar), `press ID` (a long press),
 * `js NAME.METHOD [ARG ...]` (the shown
 * WebView's page calls the app's JavaScript bridge), `back`, `wait [MS]`, `requests` (prints the stand-in backend's requests since the last one). After each step it prints the screen and saves it as a PNG under
 * target/screens/. Services the app starts run as Android runs them. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    /**
     * The back stack, top at the head; launch() pushes, pop() removes, and each controller is
     * driven through its lifecycle here rather than by the framework.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Activities started for a result, which goes back to the one below when they finish. */
    private final Set<Activity> forResult = new HashSet<>();
    /** Results waiting for the activity they go back to. */
    private final java.util.Map<Activity, Runnable> results = new java.util.HashMap<>();
    /**
     * Counts screens shown, numbering both the printed heading and the PNG name; it starts at 0,
     * so the start screen is screen 1 and saves as screen-1.png.
     */
    private int screen;
    /** Backend requests already printed by a `requests` step. */
    private int requestsShown;

    /**
     * A JUnit test only so that the Robolectric runner sets up the application; it asserts nothing
     * and ends when the steps run out.
     */
    @Test
    public void run() throws Exception {
        try {
            // the launcher, or the link that -Dlink names delivered to it as Android delivers a VIEW intent, or the push
            // that -Dpush gives, opened from its notification; -Dactivity=NAME starts that screen with its own intent
            String link = System.getProperty("link", "");
            String push = System.getProperty("push", "");
            // A push takes precedence: when both -Dpush and -Dlink are set, the link is ignored.
            if (!push.isEmpty()) {
                openPush(push);
            } else {
                // Without a link this is a MAIN intent with no data; with -Dlink it is a VIEW
                // intent carrying the parsed URI, and the target class defaults to InitActivity
                // unless -Dactivity names another.
                launch(new Intent(link.isEmpty() ? Intent.ACTION_MAIN : Intent.ACTION_VIEW)
                        .setData(link.isEmpty() ? null : android.net.Uri.parse(link))
                        .setClassName("com.ixrerel.blu.android", "com.ixrerel.blu.android." + System.getProperty("activity", "InitActivity")));
            }
            // Gives the start three seconds for backend answers and for the activities the first
            // screen starts in turn.
            settle(3000);
            show("start");
            String file = System.getProperty("steps", "");
            // Lines are read until end of input, so when the steps come from standard input the
            // run lasts until that stream closes.
            BufferedReader in = new BufferedReader(file.isEmpty()
                    ? new InputStreamReader(System.in) : new FileReader(file));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and lines beginning with # are notes; they are neither run nor
                // shown.
                if (line.isEmpty() || line.startsWith("#")) continue;
                step(line);
                show(line);
            }
        } finally {
            // Stops the backend even when a step throws, so that its threads do not keep the JVM
            // alive.
            BackendServer.stop();
        }
    }

    /**
     * Delivers the push (extras key=value&amp;key=value: title, message, url, carouselItems...) to the app's push receiver
     * as the push SDK does, prints the notifications posted and opens the last one as a tap on it does.
     */
    private void openPush(String extras) throws Exception {
        // An explicit intent to the receiver class, so the broadcast reaches it without an intent
        // filter.
        Intent push = new Intent().setClassName("com.ixrerel.blu.android", "com.ixrerel.blu.android.broadcastreceivers.TelnenixNotificationReceiver");
        for (String pair : extras.split("&")) {
            // Each pair splits at its first '=' and must contain one: "title=Hi&url=a?b=c" gives
            // title "Hi" and url "a?b=c".
            push.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Running the main looper lets the receiver run and post its notifications before they are
        // read below.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : posted) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            RemoteViews views = n.bigContentView != null ? n.bigContentView : n.contentView;
            // The expanded layout is dumped when there is one, else the collapsed one, inflated
            // against the application context.
            if (views != null) dump(views.apply(RuntimeEnvironment.getApplication(), null), "  ");
        }
        // The activity this pending intent starts is only recorded here; the settle() that follows
        // in run() launches it.
        if (!posted.isEmpty()) posted.get(posted.size() - 1).contentIntent.send();
    }

    private void step(String line) {
        // The limit of 3 keeps the third word whole: "type search hello world" gives w[2] = "hello
        // world". A `js` step splits the line again without a limit.
        String[] w = line.split("\\s+", 3);
        Activity activity = current();
        // Only `wait` makes sense with no activity on the stack, for example while a push or a
        // service is still starting one.
        if (activity == null && !w[0].equals("wait")) {
            System.out.println("!! no activity");
            return;
        }
        View root = activity == null ? null : activity.getWindow().getDecorView();
        Dialog dialog = activity == null ? null : topDialog(activity);
        // Lookups try the dialog's window first, since a dialog covers the screen, and fall back
        // to the activity's decor view.
        View top = dialog != null ? dialog.getWindow().getDecorView() : root;
        switch (w[0]) {
            case "tap":
            case "touch": {
                // The text is whatever lies between the first and the last quote of the whole
                // line, so `tap "Sign in"` looks for "Sign in", spaces included.
                String text = w[1].startsWith("\"") ? line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')) : null;
                // N applies only to the id form: `tap row 2` takes the second shown view with id
                // row, and a missing N means the first.
                int n = text == null && w.length > 2 ? Integer.parseInt(w[2]) : 1;
                View v = text != null ? byText(top, text) : shown(top, w[1], n);
                if (v == null) v = text != null ? byText(root, text) : shown(root, w[1], n);
                // A text found in neither window may belong to a popup menu's list, which sits in
                // a window of its own.
                if (v == null && text != null && popupItem(text)) {
                    settle(1500);
                    break;
                }
                // `touch` dispatches a real down and up at the view's centre instead of calling
                // its click listener, so touch listeners and hit-testing take part.
                if (v != null && w[0].equals("touch")) {
                    touch(v);
                    settle(1500);
                    break;
                }
                // a tap lands on the view, else on the nearest ancestor that takes clicks (or on the list item it is in), as a touch does;
                // with none, the view gets the touch itself (e.g. a player surface that only listens to touches)
                View touched = v;
                while (v != null && !v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
                // After the climb, v is clickable, or a child of an AdapterView, or the top-most
                // view with no clickable ancestor; that last case falls through to a touch at the
                // view that was originally found, not at the ancestor.
                if (v == null) System.out.println("!! no view " + w[1]);
                else if (!v.isEnabled()) System.out.println("!! not enabled " + w[1]); // a finger does nothing there either
                else if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int pos = list.getPositionForView(v);
                    // A list row reaches the list's item-click listener, with its adapter position
                    // and the item id at that position, as a tap on the row does.
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                } else if (v.isClickable()) v.performClick();
                else touch(touched);
                settle(1500);
                break;
            }
            case "type": {
                // The id may name a wrapper such as an input layout, in which case field() finds
                // the first EditText inside it.
                EditText v = field(byId(top, w[1]));
                if (v == null) v = field(byId(root, w[1]));
                // With no TEXT the field is cleared; the text is set directly and never passes
                // through a keyboard.
                if (v != null) v.setText(w.length > 2 ? w[2] : "");
                else System.out.println("!! no field " + w[1]);
                settle(300);
                break;
            }
            case "requests": {
                // what the app asked of the stand-in backend since the last such step (collectors, gateway, history)
                List<String> log = BackendServer.get().requestLog();
                // The log from index requestsShown onwards is new; the min keeps subList valid
                // should the log ever be shorter than the count already printed.
                for (String request : log.subList(Math.min(requestsShown, log.size()), log.size())) System.out.println("request: " + request);
                requestsShown = log.size();
                break;
            }
            case "drag": {
                // a finger drags the seek bar's thumb to PERMILLE of its length and lets go
                View v = byId(top, w[1]) != null ? byId(top, w[1]) : byId(root, w[1]);
                if (!(v instanceof SeekBar)) {
                    System.out.println("!! no seek bar " + w[1]);
                    break;
                }
                SeekBar bar = (SeekBar) v;
                // Integer arithmetic truncates: with a max of 100, `drag seek 255` gives 100 * 255
                // / 1000 = 25.
                int progress = bar.getMax() * Integer.parseInt(w[2]) / 1000;
                SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
                // The listener hears start, change and stop in the order a finger causes them, and
                // the change is flagged as coming from the user.
                listener.onStartTrackingTouch(bar);
                bar.setProgress(progress);
                listener.onProgressChanged(bar, progress, true);
                listener.onStopTrackingTouch(bar);
                settle(1500);
                break;
            }
            case "press": {
                // a long press on the view (the first shown one with that id), else on the nearest ancestor that takes long clicks
                View v = shown(top, w[1], 1);
                if (v == null) v = shown(root, w[1], 1);
                while (v != null && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v == null) System.out.println("!! no view " + w[1]); else v.performLongClick();
                settle(1500);
                break;
            }
            case "back":
                // as a device does: a dialog over the screen takes the back press first
                if (dialog != null) dialog.onBackPressed(); else activity.onBackPressed();
                settle(1500);
                break;
            case "js": {
                // the page in the shown WebView calls the app's JavaScript bridge NAME.METHOD(ARG, ...), as its script
                // would (an int or boolean parameter takes its ARG as such); {p} in an ARG stands for the query
                // parameter p of the page's address
                android.webkit.WebView web = webView(top);
                if (web == null) web = webView(root);
                // Split again with no limit, so each ARG is one word and no ARG can contain
                // spaces.
                String[] args = line.split("\\s+");
                // "NAME.METHOD" splits at its first dot; without a dot, call has one element and
                // the step reports no bridge call.
                String[] call = args[1].split("\\.", 2);
                Object bridge = web == null || call.length < 2 ? null : shadowOf(web).getJavascriptInterface(call[0]);
                java.lang.reflect.Method method = null;
                for (java.lang.reflect.Method m : bridge == null ? new java.lang.reflect.Method[0] : bridge.getClass().getMethods()) {
                    // A method matches by name and argument count; when several match, the last
                    // one in getMethods() order is used.
                    if (m.getName().equals(call[1]) && m.getParameterCount() == args.length - 2) method = m;
                }
                if (method == null) {
                    System.out.println("!! no bridge call " + line);
                    break;
                }
                // The placeholders take their values from the last URL the WebView loaded, not
                // from where the page may have navigated since.
                android.net.Uri page = android.net.Uri.parse(shadowOf(web).getLastLoadedUrl());
                Object[] values = new Object[args.length - 2];
                for (int i = 0; i < values.length; i++) {
                    String arg = args[i + 2];
                    // With a page address ending in "?id=7", the ARG "{id}" becomes "7"; names the
                    // address does not carry stay as written.
                    for (String q : page.getQueryParameterNames()) arg = arg.replace("{" + q + "}", page.getQueryParameter(q));
                    Class<?> type = method.getParameterTypes()[i];
                    // Only int and boolean parameters are converted; every other parameter
                    // receives the string as it is.
                    values[i] = type == int.class ? Integer.parseInt(arg) : type == boolean.class ? Boolean.parseBoolean(arg) : arg;
                }
                try {
                    // a bridge class need not be public (Apple's form interceptor is package-private)
                    method.setAccessible(true);
                    // A void method prints "null" as its result.
                    System.out.println("js " + args[1] + " -> " + method.invoke(bridge, values));
                } catch (ReflectiveOperationException e) {
                    // An exception thrown inside the bridge arrives wrapped in an
                    // InvocationTargetException and is printed here instead of ending the run.
                    System.out.println("!! " + e);
                }
                settle(1500);
                break;
            }
            case "wait":
                // time passes as on a device: the simulated clock (players, timers) moves on with the real one
                for (long t = 0, ms = w.length > 1 ? Long.parseLong(w[1]) : 3000; t < ms; t += 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    settle(100);
                }
                break;
            default:
                // An unknown verb is printed and the run goes on to the next line.
                System.out.println("!! unknown step " + line);
        }
    }

    /** A finger put down and lifted at the view's centre: the window hands it to the top-most view there that takes it. */
    private static void touch(View v) {
        int[] at = new int[2];
        // The position within the window, to which the view's half-size is added below to reach
        // its centre.
        v.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the gesture is never long enough to count as a long
        // press.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action,
                    at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            // Dispatched from the root view, so hit-testing decides which view receives it; a view
            // lying over v takes the touch instead of v.
            v.getRootView().dispatchTouchEvent(event);
            // Events from obtain() come from a shared pool and go back to it once dispatched.
            event.recycle();
        }
    }

    private Activity current() {
        boolean popped = false;
        // Every finishing activity at the top is popped, so several that finished together are all
        // removed in one call.
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            pop();
            popped = true;
        }
        // Only a newly uncovered activity is restarted; its pending result runs first, and the
        // restart undoes the pause and stop that launch() applied when it was covered.
        if (popped && !stack.isEmpty()) {
            Runnable result = results.remove(stack.peek().get());
            if (result != null) result.run();
            stack.peek().restart().start().resume();
        }
        // Null means an empty stack, which step() and show() report instead of acting.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Ends the finished top activity; its result waits for the one below to come back, as on a device. */
    private void pop() {
        // The full pause, stop and destroy run, so the finished activity's teardown callbacks
        // happen as they would on a device.
        Activity done = stack.pop().pause().stop().destroy().get();
        // Only activities marked in forResult leave a result behind; that result is kept as a
        // Runnable until current() resumes the activity below.
        if (forResult.remove(done) && !stack.isEmpty()) {
            Activity below = stack.peek().get();
            int code = shadowOf(done).getResultCode();
            Intent data = shadowOf(done).getResultIntent();
            // The finished activity's own intent identifies the request, which receiveResult
            // matches to the request code the caller used when it started that intent.
            results.put(below, () -> shadowOf(below).receiveResult(done.getIntent(), code, data));
        }
    }

    private void launch(Intent intent) {
        launch(intent, null);
    }

    private void launch(Intent intent, android.content.ComponentName caller) {
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) pop();
        // The covered activity is paused and stopped but kept, and current() later restarts it
        // once everything above it has finished.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        // A clear-task flag destroys the whole stack, so back from the new activity leaves no
        // activity at all.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().destroy();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(activityClass(intent), intent);
        // Set before setup(), so the new activity's onCreate already sees its caller.
        if (caller != null) shadowOf(next.get()).setCallingActivity(caller);
        // setup() takes the activity through create, start and resume, and through its first
        // layout.
        stack.push(next.setup());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Callers only pass intents that name a component, which here is always a class in
            // this JVM; an unknown class ends the run through the IllegalStateException below.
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
        // A do-while, so even settle(0) runs one round.
        long end = System.currentTimeMillis() + ms;
        do {
            // the main looper's clock goes on with real time, so delayed posts run when they are due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Activity top = stack.isEmpty() ? null : stack.peek().get();
            // The top activity's started intent is checked first, then the application's, which
            // catches starts from pending intents, receivers and services.
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            ShadowActivity.IntentForResult started = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent that the package manager cannot resolve is printed and dropped; continue
            // in a do-while jumps to the deadline check, so this never loops past the end time.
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
                // Marks the activity just pushed, so that pop() leaves its result for the caller
                // below.
                if (caller != null) forResult.add(stack.peek().get());
                continue;
            }
            // Pops activities that finished during this round even when nothing new was started.
            current();
            AppTestSupport.runStartedServices();
            try {
                // The real pause gives the backend threads time to answer before the next round
                // runs the looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends settling early, and the caller carries on as if the time had
                // passed.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void show(String step) throws Exception {
        // current() runs first, so an activity that finished during the last step is never the one
        // shown.
        Activity a = current();
        System.out.println("== screen " + (++screen) + " after: " + step);
        if (a == null) {
            System.out.println("(no activity)");
            return;
        }
        System.out.println("activity: " + a.getClass().getName());
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                // Lists visible fragments only, and marks which of them are dialogs.
                if (f.isVisible()) System.out.println("fragment: " + f.getClass().getName()
                        + (f instanceof DialogFragment ? " (dialog)" : ""));
            }
        }
        Dialog d = topDialog(a);
        if (d != null) {
            System.out.println("dialog: " + d.getClass().getName());
            // The dialog's views print indented above the activity's, as they cover it.
            dump(d.getWindow().getDecorView(), "  ");
        }
        View root = a.getWindow().getDecorView();
        dump(root, "");
        File dir = new File("target/screens");
        dir.mkdirs();
        // Nothing is drawn before the first layout, while the decor view still measures 0 by 0.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            root.draw(canvas);
            if (d != null) {
                View top = d.getWindow().getDecorView();
                // Translucent black dims the screen under the dialog, much as a device dims it.
                canvas.drawColor(0x99000000);
                // Centres the dialog: a 1080x1920 screen with a 900x600 dialog shifts the canvas
                // by (90, 660).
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
        // Shown dialogs in the order they were shown, walked from the last one back.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            // A dialog that was dismissed, or that belongs to another activity, is passed over.
            if (d.isShowing() && c == a) return d;
        }
        return null;
    }

    private static void dump(View v, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only positive ids are named; a view without an id prints only its text, if it has any.
        String id = v.getId() > 0 ? name(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof android.webkit.WebView ? " <" + shadowOf((android.webkit.WebView) v).getLastLoadedUrl() + ">" : "";
        if (v instanceof android.widget.Checkable && ((android.widget.Checkable) v).isChecked()) text += " (checked)";
        // Views with neither id nor text are left out, and their children print at the same
        // indent, so the output is a flat list rather than a tree.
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
            // Ids without a resource entry, such as those generated at run time, make this throw,
            // and the number is printed instead.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    /** The n-th shown view (1-based, in layout order) with this id. */
    private static View shown(View root, String id, int n) {
        // An id that is not a resource of the app's package resolves to 0, and the search below
        // then matches nothing.
        return shown(root, root.getResources().getIdentifier(id, "id", "com.ixrerel.blu.android"), new int[]{n});
    }

    /**
     * The count is a one-element array, so every branch of the recursion counts down the same
     * number.
     */
    private static View shown(View v, int id, int[] n) {
        if (!v.isShown()) return null;
        // Each shown match counts down once: for n = 2 the first match leaves 1 and the second
        // reaches 0 and is returned.
        if (id != 0 && v.getId() == id && --n[0] == 0) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id, n);
            if (found != null) return found;
        }
        return null;
    }

    /** The first view with that id that is on screen (as a finger finds it), else the first one at all. */
    private static View byId(View root, String id) {
        return byId(root, id, 0);
    }

    private static View byId(View root, String id, int nth) {
        int res = root.getResources().getIdentifier(id, "id", "com.ixrerel.blu.android");
        View v = shown(root, id, 1);
        // A view that exists but is not shown is still returned by findViewById, so `type` and
        // `drag` can reach it.
        return res == 0 ? null : v != null ? v : root.findViewById(res);
    }

    /** The view itself when it is a text field, else the first field inside it (e.g. a TextInputLayout's). */
    private static EditText field(View v) {
        // The search goes depth-first, so the first EditText in layout order wins.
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
        // A WebView that is not shown is not returned, and the search continues past it.
        if (v instanceof android.webkit.WebView && v.isShown()) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item with that text in the popup window (a popup menu's list) shown last, if it is showing. */
    private static boolean popupItem(String text) {
        // Only the popup shown most recently is searched, and only while it is still showing.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup == null || !popup.isShowing() ? null : byText(popup.getContentView(), text);
        while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // False when the text is not inside a list row, so the caller goes on to report that the
        // view is missing.
        if (v == null || !(v.getParent() instanceof AdapterView)) return false;
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return true;
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Only an exact match of the whole text counts, compared character by character with the
        // TextView's text.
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
