package com.calrilia.eartraining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import training.Microphone;

/** Not a test (surefire skips the name): the Robolectric-run body of {@link Launch}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceAudioTrack.class)
public class AppRunner {
    private Activity activity;
    /** The screen shown and the ones below it (started screens are followed, back returns). */
    private ActivityController<? extends Activity> controller;
    /**
     * Stopped screens, most recent on top; follow() pushes a screen when a new one starts and pops
     * it when the top one finishes.
     */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();

    private courseserver.CourseServer server;
    /** The device's Play Store (stand-in): its catalog is filled by 'product'. */
    private playstore.PlayStore store;
    /** What the device's microphone hears (sing HZ MS); silence otherwise. */
    private final Microphone microphone = new Microphone(44100);
    /**
     * The shown-toast count at the last dump, so each toast is printed only once.
     */
    private int toastsDumped;

    @Test
    public void run() throws Exception {
        // the questions come from the app's one generator, seeded: the same commands give the same questions (-Dlaunch.seed=N for others)
        app.exercise.Exercise.random.setSeed(Long.getLong("launch.seed", 1));
        // the course/login server stand-in on this machine; the app's server requests go to it
        server = courseserver.CourseServer.start(Integer.getInteger("courseserver.port", 0));
        // The port is printed because port 0 makes the server pick a free one.
        System.out.println("course server on port " + server.getPort());
        ShadowAudioRecord.setSource(microphone);
        store = TestApp.installPlayStore();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        System.out.println("started " + activity.getApplication().getClass().getSimpleName() + " + " + activity.getClass().getSimpleName());
        String commands = System.getProperty("launch.commands", "dump");
        // "-" reads commands from standard input until it ends or a line reads "quit".
        if (commands.trim().equals("-")) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) exec(line.trim());
        } else {
            // For example "type txtName a;b; dump" gives "type txtName a;b" and "dump".
            for (String c : commands.split(";(?=\\s|$)")) if (!c.isBlank()) exec(c.trim()); // a ';' inside a word (parameter strings) stays
        }
    }

    private void exec(String line) throws Exception {
        // A limit of 3 keeps the rest of the line in w[2], so "type txtName hello world" types
        // "hello world"; commands with more fields split the line again with their own limit,
        // leaving the title last.
        String[] w = line.split("\\s+", 3);
        System.out.println("> " + line);
        switch (w[0]) {
            case "dump": dump(root(), 0); dumpToast(); break;
            case "course": addCourse(w[1], w.length > 2 ? w[2] : w[1]); break;
            case "exercise": addExercise(line.split("\\s+", 6)); break;
            case "dayexercise": addExerciseOfDay(line.split("\\s+", 4)); break;
            case "product": addProduct(line.split("\\s+", 6)); break;
            // Everything after the command word is the name, so a text with spaces can be clicked.
            case "click": click(line.substring(w[0].length()).trim()); break;
            case "type": ((TextView) must(find(w[1]))).setText(w.length > 2 ? w[2] : ""); break;
            case "menu": shadowOf(activity).clickMenuItem(id(w[1])); break;
            case "item": itemClick((AdapterView<?>) must(find(w[1])), Integer.parseInt(w[2])); break;
            case "longclick": longClick(line.substring(w[0].length()).trim()); break;
            case "select": ((AdapterView<?>) must(find(w[1]))).setSelection(Integer.parseInt(w[2])); break;
            case "scroll": scroll(must(find(w[1])), Integer.parseInt(w[2])); break;
            // w[2] holds "X Y", which is split again here.
            case "tap": String[] xy = w[2].split("\\s+"); tap(must(find(w[1])), Float.parseFloat(xy[0]), Float.parseFloat(xy[1])); break;
            case "grant": grant(); break;
            case "sing": sing(Float.parseFloat(w[1]), Long.parseLong(w[2])); break;
            // The index is passed in an array, so the recursion counts one shared value down.
            case "clickin": must(clickable(must(find(w[1])), new int[] {Integer.parseInt(w[2])})).performClick(); break;
            case "wait": Thread.sleep(Long.parseLong(w[1])); break;
            case "back": activity.onBackPressed(); break;
            case "idle": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1]))); break;
            case "shot": shot(new File(w[1])); break;
            default: System.out.println("unknown command: " + w[0]);
        }
        // After every command, queued work runs, started screens are followed, and the window is
        // drawn.
        idle();
        follow();
        draw();
    }

    /** click ID, or click TEXT: the clickable view (or its nearest clickable parent, e.g. a settings row) showing TEXT. */
    private void click(String name) {
        View v = named(name);
        // The walk climbs to the first clickable ancestor and stops at the top of the view tree.
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            // a row of a list (e.g. a context menu's item) is tapped through its list
            if (v.getParent() instanceof AdapterView) { itemClick((AdapterView<?>) v.getParent(), ((AdapterView<?>) v.getParent()).getPositionForView(v)); return; }
            v = (View) v.getParent();
        }
        must(v).performClick();
    }

    /** The view with the id ID, or else the one showing the text. */
    private View named(String name) {
        View v = find(name);
        // contentEquals compares the displayed CharSequence, which may be styled text, with the
        // string.
        return v != null ? v : search(root(), t -> t instanceof TextView && name.contentEquals(((TextView) t).getText()));
    }

    /** The first visible view (depth first) that matches. */
    private static View search(View v, Predicate<View> match) {
        // An invisible view hides its whole subtree, so nothing inside it is matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = search(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** longclick LIST N (row N on screen), or longclick ID|TEXT: a long press, which opens the view's context menu. */
    private void longClick(String args) {
        String[] w = args.split("\\s+");
        // With "LIST N", N is an adapter position; subtracting the first visible position gives
        // the child index, and a row off screen gives null, which must() rejects. Anything else is
        // read whole as an id or a text.
        View v = w.length == 2 && find(w[0]) instanceof AdapterView
                ? ((AdapterView<?>) find(w[0])).getChildAt(Integer.parseInt(w[1]) - ((AdapterView<?>) find(w[0])).getFirstVisiblePosition())
                : named(args);
        must(v).performLongClick();
    }

    /** Brings row N of a list on screen. */
    private static void scroll(View list, int position) {
        // Any view that is neither a RecyclerView nor an AdapterView throws ClassCastException.
        if (list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(position); else ((AdapterView<?>) list).setSelection(position);
    }

    /** A finger down and up at x,y pixels inside the view. */
    private static void tap(View v, float x, float y) {
        // Down and up share one timestamp, so the tap has no length and cannot count as a long
        // press.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            // Idling after each event lets the down's handlers run before the up arrives.
            idle();
        }
    }

    /** The user allows the permissions last asked for; the result reaches the activity while it is paused, as on a device. */
    private void grant() {
        // Without an earlier permission request there is nothing to grant, and this fails.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        controller.pause();
        // A new int[] is all zeros, and 0 is PERMISSION_GRANTED, so every permission is granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        controller.resume();
    }

    /** The microphone hears a tone of hz for ms milliseconds of real time (the app's clock goes along), then silence. */
    private void sing(float hz, long ms) throws InterruptedException {
        microphone.toneHz = hz;
        // The counter sits in a one-element array so the lambda can decrement it; 500 ms gives 50
        // false checks, then true.
        long[] steps = {ms / 10};
        Microphone.runUntil(() -> steps[0]-- <= 0);
        microphone.toneHz = 0;
    }

    /** The text of the last Toast shown since the previous dump. */
    private void dumpToast() {
        // Only the latest toast is printed; others shown since the previous dump are not.
        if (ShadowToast.shownToastCount() == toastsDumped) return;
        toastsDumped = ShadowToast.shownToastCount();
        System.out.println("Toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
    }

    /** Starts the app's screens the last command started (intents leaving the app are only printed); a finished screen gives way to the one below. */
    private void follow() throws Exception {
        // Every intent the last command started is handled, in order.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // An intent with no component names no screen of the app, so it is only printed.
            if (next.getComponent() == null) { System.out.println("intent leaving the app: " + next); continue; }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            boolean clearTask = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            // A finishing screen, or any screen under FLAG_ACTIVITY_CLEAR_TASK, is destroyed;
            // otherwise it is stopped and kept below.
            if (activity.isFinishing() || clearTask) controller.pause().stop().destroy(); else below.push(controller.pause().stop());
            while (clearTask && !below.isEmpty()) below.pop().destroy();
            controller = Robolectric.buildActivity(cls, next).setup();
            activity = controller.get();
            System.out.println("started " + cls.getSimpleName());
            idle();
        }
        // A finished screen with nothing below stays current.
        if (activity.isFinishing() && !below.isEmpty()) {
            controller.pause().stop().destroy();
            controller = below.pop().start().resume();
            activity = controller.get();
            System.out.println("back to " + activity.getClass().getSimpleName());
            idle();
        }
    }

    /** A tap on row N of a list (rows carry no ids of their own). */
    private static void itemClick(AdapterView<?> list, int position) {
        // With a null convertView, getView builds a fresh row to pass as the clicked view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The n-th visible clickable view inside v (depth first), for views without ids such as answer buttons. */
    private static View clickable(View v, int[] n) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Only leaf views count, and index 0 is the first one found.
        if (v.isClickable() && !(v instanceof ViewGroup) && n[0]-- == 0) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i), n);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The server side's data: a teacher's course with this code, as the course web site would create it. */
    private void addCourse(String code, String name) {
        String teacher = "teacher@example.org";
        server.addTeacher(teacher, app.util.AppUtils.sha1Hex("teacher"), "Teacher");
        long now = System.currentTimeMillis();
        // 365L keeps the product in long; in int, 365 × 24 × 3600 × 1000 = 31,536,000,000 would
        // overflow.
        server.addCourse(teacher, code, name, now, now + 365L * 24 * 3600 * 1000, "Welcome to " + name);
        System.out.println("course " + code + " added");
    }

    /** exercise CODE GROUP TYPE PARAMS TITLE: the course's teacher adds to GROUP an exercise of Exercise.TrainingType TYPE with the app's parameter string PARAMS. */
    private void addExercise(String[] w) {
        // An unknown TYPE name throws IllegalArgumentException from valueOf.
        server.addExercise(w[1], w[2], app.exercise.Exercise.TrainingType.valueOf(w[3]).ordinal(), w[4], w[5]);
        System.out.println("exercise " + w[5] + " added to " + w[1] + " " + w[2]);
    }

    /** dayexercise TYPE PARAMS TITLE: today's exercise of the day, as the service sets it. */
    private void addExerciseOfDay(String[] w) {
        // The local date in ISO form, e.g. 2024-03-05.
        String day = java.time.LocalDate.now().toString();
        server.addExerciseOfDay(day, app.exercise.Exercise.TrainingType.valueOf(w[1]).ordinal(), w[2], w[3]);
        System.out.println("exercise of the day " + day + ": " + w[3]);
    }

    /** product ID TYPE PRICE CURRENCY TITLE: a product of the Play Store's catalog, as the store's console adds it. */
    private void addProduct(String[] w) {
        store.addProduct(w[1], w[2], w[3], w[4], w[5], w[5]);
        System.out.println("product " + w[1] + " in the store: " + w[3] + " " + w[4]);
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing and belongs to the current screen or to no
        // activity.
        return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == activity)
                ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private int id(String name) {
        // A name with ':' is a full "package:type/name" resource name; otherwise it is an id in
        // the app's package. An unknown name gives 0.
        return name.contains(":") ? activity.getResources().getIdentifier(name, null, null)
                : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The view with the id that is shown (the pages of a pager share ids), else the first one. */
    private View find(String name) {
        int id = id(name);
        // Id 0 means no such id, so named() falls back to searching by text.
        if (id == 0) return null;
        View shown = search(root(), v -> v.getId() == id && shown(v));
        // If no view with the id is shown, the first one in the tree is used anyway.
        return shown != null ? shown : root().findViewById(id);
    }

    /** On screen, or on the page a pager turns to, told by its number (the pager's scroll moves only as frames are drawn, and it lays pages out from the one it showed first, not from page 0). */
    private static boolean shown(View v) {
        for (View page = v; page.getParent() instanceof View; page = (View) page.getParent()) {
            // The nearest pager ancestor decides; its current item is compared with the page's
            // number.
            if (page.getParent() instanceof ViewPager) return pageNumber(page) == ((ViewPager) page.getParent()).getCurrentItem();
        }
        // getGlobalVisibleRect returns false when the view is entirely clipped off screen.
        return v.getGlobalVisibleRect(new Rect());
    }

    /** A pager's page number, as ViewPager records it in the page's layout params (a package-private field). */
    private static int pageNumber(View page) {
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(page.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View must(View v) {
        if (v == null) throw new IllegalArgumentException("no such view");
        return v;
    }

    private void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        // Ids without a resource entry name throw, and such views are printed without an id.
        try { if (v.getId() > 0) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
    }

    /** Draws the window at its size, as the device does after a change (Robolectric lays views out but draws none; the piano takes answers once drawn). */
    private Bitmap draw() {
        View v = root();
        // createBitmap rejects a zero width or height, and a view not yet laid out has size 0.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    private void shot(File out) throws Exception {
        Bitmap bmp = draw();
        // A bare file name has no parent directory to create.
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream f = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, f); }
        System.out.println("wrote " + out + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
