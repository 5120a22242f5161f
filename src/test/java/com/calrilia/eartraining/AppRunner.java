package com.calrilia.eartraining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.widget.Toolbar;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Not a test (surefire skips the name): the Robolectric-run body of {@link Launch}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceAudioTrack.class)
public class AppRunner {
    private Activity activity;
    /** The screen shown and the ones below it (started screens are followed, back returns). */
    private ActivityController<? extends Activity> controller;
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();

    private courseserver.CourseServer server;

    @Test
    public void run() throws Exception {
        // the course/login server stand-in on this machine; the app's server requests go to it
        server = courseserver.CourseServer.start(Integer.getInteger("courseserver.port", 0));
        System.out.println("course server on port " + server.getPort());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        System.out.println("started " + activity.getApplication().getClass().getSimpleName() + " + " + activity.getClass().getSimpleName());
        String commands = System.getProperty("launch.commands", "dump");
        if (commands.trim().equals("-")) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) exec(line.trim());
        } else {
            for (String c : commands.split(";(?=\\s|$)")) if (!c.isBlank()) exec(c.trim()); // a ';' inside a word (parameter strings) stays
        }
    }

    private void exec(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        System.out.println("> " + line);
        switch (w[0]) {
            case "dump": dump(root(), 0); break;
            case "course": addCourse(w[1], w.length > 2 ? w[2] : w[1]); break;
            case "exercise": addExercise(line.split("\\s+", 6)); break;
            case "dayexercise": addExerciseOfDay(line.split("\\s+", 4)); break;
            case "click": click(line.substring(w[0].length()).trim()); break;
            case "type": ((TextView) must(find(w[1]))).setText(w.length > 2 ? w[2] : ""); break;
            case "menu": shadowOf(activity).clickMenuItem(id(w[1])); break;
            case "item": itemClick((AdapterView<?>) must(find(w[1])), Integer.parseInt(w[2])); break;
            case "clickin": must(clickable(must(find(w[1])), new int[] {Integer.parseInt(w[2])})).performClick(); break;
            case "wait": Thread.sleep(Long.parseLong(w[1])); break;
            case "back": activity.onBackPressed(); break;
            case "idle": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1]))); break;
            case "shot": shot(new File(w[1])); break;
            default: System.out.println("unknown command: " + w[0]);
        }
        idle();
        follow();
    }

    /** click ID, or click TEXT: the clickable view (or its nearest clickable parent, e.g. a settings row) showing TEXT. */
    private void click(String name) {
        View v = find(name);
        if (v == null) v = withText(root(), name);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        must(v).performClick();
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Starts the app's screens the last command started (intents leaving the app are only printed); a finished screen gives way to the one below. */
    private void follow() throws Exception {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) { System.out.println("intent leaving the app: " + next); continue; }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            boolean clearTask = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            if (activity.isFinishing() || clearTask) controller.pause().stop().destroy(); else below.push(controller.pause().stop());
            while (clearTask && !below.isEmpty()) below.pop().destroy();
            controller = Robolectric.buildActivity(cls, next).setup();
            activity = controller.get();
            System.out.println("started " + cls.getSimpleName());
            idle();
        }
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
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The n-th visible clickable view inside v (depth first), for views without ids such as answer buttons. */
    private static View clickable(View v, int[] n) {
        if (v.getVisibility() != View.VISIBLE) return null;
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
        server.addCourse(teacher, code, name, now, now + 365L * 24 * 3600 * 1000, "Welcome to " + name);
        System.out.println("course " + code + " added");
    }

    /** exercise CODE GROUP TYPE PARAMS TITLE: the course's teacher adds to GROUP an exercise of Exercise.TrainingType TYPE with the app's parameter string PARAMS. */
    private void addExercise(String[] w) {
        server.addExercise(w[1], w[2], app.exercise.Exercise.TrainingType.valueOf(w[3]).ordinal(), w[4], w[5]);
        System.out.println("exercise " + w[5] + " added to " + w[1] + " " + w[2]);
    }

    /** dayexercise TYPE PARAMS TITLE: today's exercise of the day, as the service sets it. */
    private void addExerciseOfDay(String[] w) {
        String day = java.time.LocalDate.now().toString();
        server.addExerciseOfDay(day, app.exercise.Exercise.TrainingType.valueOf(w[1]).ordinal(), w[2], w[3]);
        System.out.println("exercise of the day " + day + ": " + w[3]);
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == activity)
                ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private int id(String name) {
        return name.contains(":") ? activity.getResources().getIdentifier(name, null, null)
                : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private View find(String name) {
        int id = id(name);
        return id == 0 ? null : root().findViewById(id);
    }

    private static View must(View v) {
        if (v == null) throw new IllegalArgumentException("no such view");
        return v;
    }

    private void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { if (v.getId() > 0) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
    }

    private void shot(File out) throws Exception {
        View v = root();
        int w = 480, h = 800;
        if (v != activity.getWindow().getDecorView()) { w = v.getWidth() > 0 ? v.getWidth() : w; h = v.getHeight() > 0 ? v.getHeight() : h; }
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, w, v.getMeasuredHeight());
        Bitmap bmp = Bitmap.createBitmap(w, Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, f); }
        System.out.println("wrote " + out + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
