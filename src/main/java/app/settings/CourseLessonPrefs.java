/*
 * Records, per lesson, whether it has been read, as a boolean in the default shared preferences
 * under a key built from the course and lesson codes.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public abstract class CourseLessonPrefs {
    public static boolean isCourseLessonRead(Context context, String courseCode, String lessonCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Lessons never marked read report false.
        return prefs.getBoolean(getCourseLessonReadKey(courseCode, lessonCode), false);
    }

    public static String getCourseLessonReadKey(String courseCode, String lessonCode) {
        // Course "c1" and lesson "l2" give KEY_COURSE_LESSON_READ_c1_l2; the getter and setter
        // both build the key here, so they always agree.
        return "KEY_COURSE_LESSON_READ_"+courseCode+"_"+lessonCode;
    }

    public static void setCourseLessonRead(Context context, String courseCode, String lessonCode, boolean isRead) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getCourseLessonReadKey(courseCode, lessonCode), isRead);
        editor.apply();
    }

}
