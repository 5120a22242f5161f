package app.analytics;

import android.os.Build;

/**
 * The device's model name, as the server's app-instance record keeps it.
 */
public class DeviceModel {
    public static String get() {
        // Read on each call; the value is fixed for a device.
        return Build.MODEL;
    }
}
