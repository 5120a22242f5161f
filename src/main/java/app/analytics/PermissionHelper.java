/*
 * Runs Android runtime permission requests and routes each outcome to a listener. When the
 * permission is already held, requestPermission calls the listener at once. Otherwise it stores
 * the listener under the permission type and either shows a rationale dialog, whose OK button
 * starts the request, or requests directly. The request code is the enum ordinal, which
 * onPermissionResult turns back into the type to find the stored listener.
 */
package app.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class PermissionHelper {

    public interface PermissionListener {

        void onGranted(Activity activity);

        void onDenied(Activity activity);
    }

    public enum PermissionType {
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Tha app needs permission to store image for sharing."),

        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, "Access to microphone is needed for singing exercises.");

        public final String permission;

        public final String rationale;


        PermissionType(String permission, String rationale) {
            this.permission = permission;
            this.rationale = rationale;
        }
    }

    /**
     * Holds one listener per type: a newer request replaces the older listener, and entries are
     * not removed after a result. The synchronized wrapper guards access from different threads.
     */
    private static Map<PermissionType, PermissionListener> pendingListeners = Collections.synchronizedMap(new HashMap<>());

    public static void onPermissionResult(Activity activity, int requestCode, boolean granted) {
        // requestCode must be an ordinal of PermissionType, such as 1 for RECORD_AUDIO; any other
        // code is out of range for the array.
        PermissionType type = PermissionType.values()[requestCode];

        PermissionListener listener = pendingListeners.get(type);
        if (listener == null) {
            // No listener was stored for the type, for example after the process restarts.
            return;
        }
        if (granted) {
            listener.onGranted(activity);
        } else {
            listener.onDenied(activity);
        }
    }


    public static void requestPermission(Activity activity, PermissionType permissionType, PermissionListener listener) {
        if (ContextCompat.checkSelfPermission(activity, permissionType.permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted(activity);
        } else {
            pendingListeners.put(permissionType, listener);
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionType.permission)) {
                final AlertDialog[] dialog = new AlertDialog[1];
                // Dialog creation is posted to the UI thread, because the caller's thread may
                // differ.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.getInstance(activity).logCustom(Analytics.warningLevel, "Permissions", "showing explanation for "+permissionType);
                        dialog[0] = AppUtils.createDialog(activity, "Info", permissionType.rationale,
                                "OK", () -> requestAfterRationale(activity, permissionType));
                    }
                });
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permissionType.permission}, permissionType.ordinal());
            }
        }
    }

    private static void requestAfterRationale(Activity activity, PermissionType permissionType) {
        ActivityCompat.requestPermissions(activity, new String[]{permissionType.permission}, permissionType.ordinal());
    }
}
