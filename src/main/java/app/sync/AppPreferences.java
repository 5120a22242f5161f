/*
 * Keeps the signed-in credentials, this install's server app instance id and the current course's
 * details in the app's default SharedPreferences, each under its own fixed key. Getters pass a
 * default (empty string, null, 0 or false), so they return a value even before anything was saved.
 * Setters put all their values through one editor and call commit(), which writes synchronously
 * before returning. hashParts joins its arguments, adds a fixed suffix and passes the result to
 * AppUtils.sha1Hex.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtils;

/**
 * The class is abstract and every member is static, so it is used only through its static methods.
 */
public abstract class AppPreferences {
    /**
     * These strings are the keys stored on the device; renaming one makes previously saved values
     * unreachable under the new key.
     */
    private static final String KEY_SIGNED_IN_USERNAME = "KEY_SIGNED_IN_USERNAME";
    private static final String KEY_SIGNED_IN_PWD_HASH = "KEY_SIGNED_IN_PWD_HASH";
    private static final String KEY_TEACHER_NAME = "KEY_TEACHER_NAME";
    private static final String KEY_COURSE_ID = "KEY_COURSE_ID";
    private static final String KEY_COURSE_CODE = "KEY_COURSE_CODE";
    private static final String KEY_COURSE_NAME = "KEY_COURSE_NAME";
    private static final String KEY_COURSE_START_DATE = "KEY_COURSE_START_DATE";
    private static final String KEY_COURSE_END_DATE = "KEY_COURSE_END_DATE";
    private static final String KEY_COURSE_SHOW_ON_STARTUP = "KEY_COURSE_SHOW_ON_STARTUP";
    private static final String KEY_COURSE_INTRODUCTION = "KEY_COURSE_INTRODUCTION";

    /**
     * ServerSync.syncUser reads this key to find which app instance record on the server belongs
     * to this install.
     */
    private static final String KEY_SERVER_APP_INSTANCE_ID = "KEY_SERVER_APP_INSTANCE_ID";

    public static boolean isSignedIn(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return isSignedIn(prefs);
    }

    /**
     * Signed in means only that a non-empty username is stored; a missing key reads as "" and
     * gives false, and the password hash is not checked.
     */
    public static boolean isSignedIn(SharedPreferences prefs) {
        String un = prefs.getString(KEY_SIGNED_IN_USERNAME, "");
        if (un.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns "" when nobody has signed in.
     */
    public static String getSignedInUsername(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String un = prefs.getString(KEY_SIGNED_IN_USERNAME, "");
        return un;
    }

    /**
     * Returns "" when no hash has been saved.
     */
    public static String getSignedInPwdHash(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String pwdHash = prefs.getString(KEY_SIGNED_IN_PWD_HASH, "");
        return pwdHash;
    }

    /**
     * Username and hash go through one editor, so a single commit writes both and they stay
     * paired.
     */
    public static void saveSignIn(Context context, String username, String pwdHash) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SIGNED_IN_USERNAME, username);
        editor.putString(KEY_SIGNED_IN_PWD_HASH, pwdHash);
        editor.commit();
    }

    public static String getServerAppInstanceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the other getters this defaults to null, and ServerSync.syncUser treats null as
        // meaning no app instance has been created for this install yet.
        return prefs.getString(KEY_SERVER_APP_INSTANCE_ID, null);
    }

    /**
     * Called right after a new instance key is generated, before that record is written on the
     * server.
     */
    public static void saveServerAppInstanceId(Context context, String appInstanceId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SERVER_APP_INSTANCE_ID, appInstanceId);
        editor.commit();
    }

    // Course functions
    public static boolean hasCourseId(Context context) {
        String courseId = getCourseId(context);
        // Both null (the default from getCourseId) and an empty stored id count as having no
        // course.
        if (courseId == null || courseId.length() == 0) {
            return false;
        }
        return true;
    }

    public static String getCourseId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_COURSE_ID, null);
    }

    public static String getTeacherName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getTeacherName(prefs);
    }

    /**
     * Overload for callers that already hold a SharedPreferences object.
     */
    public static String getTeacherName(SharedPreferences prefs) {
        return prefs.getString(KEY_TEACHER_NAME, "");
    }

    public static String getCourseCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_COURSE_CODE, "");
    }

    public static String getCourseName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_COURSE_NAME, "");
    }

    public static String getCourseIntroduction(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_COURSE_INTRODUCTION, "");
    }

    /**
     * Returns 0 when no course was saved, so an unset date cannot be told apart from a stored 0.
     */
    public static long getCourseStartDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(KEY_COURSE_START_DATE, 0L);
    }

    public static long getCourseEndDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(KEY_COURSE_END_DATE, 0L);
    }

    /**
     * Defaults to false when the flag was never saved.
     */
    public static boolean isCourseShownOnStartup(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_COURSE_SHOW_ON_STARTUP, false);
    }

    /**
     * All course fields are committed together, so a reader never sees a course id paired with
     * another course's name. The show-on-startup flag is not touched here and is saved separately.
     */
    public static void saveCourse(Context context, String courseId, String code, String name, String teacherName,
                                  long startDate, long endDate, String introduction) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_COURSE_ID, courseId);
        editor.putString(KEY_COURSE_CODE, code);
        editor.putString(KEY_COURSE_NAME, name);
        editor.putString(KEY_TEACHER_NAME, teacherName);
        editor.putLong(KEY_COURSE_START_DATE, startDate);
        editor.putLong(KEY_COURSE_END_DATE, endDate);
        editor.putString(KEY_COURSE_INTRODUCTION, introduction);
        editor.commit();
    }

    public static void saveCourseShowOnStartup(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_COURSE_SHOW_ON_STARTUP, value);
        editor.commit();
    }

    /**
     * Arguments are joined with no separator, so ("ab", "c") and ("a", "bc") hash the same input
     * "abc" plus the suffix. With no arguments only the suffix is hashed.
     */
    public static String hashParts(String... values) {
        String all = "";
        for (String s : values) {
            all += s;
        }
        // The fixed suffix is appended before hashing, so two hashes match only if both were built
        // with the same suffix.
        final String salt = "HASH_SALT_PLACEHOLDER";
        all = all + salt;
        return AppUtils.sha1Hex(all);
    }
}
