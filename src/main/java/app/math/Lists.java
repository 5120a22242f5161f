/*
 * Static helpers for a null-tolerant list equality check and a check for Google Play services on
 * the device.
 */
package app.math;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.List;

public abstract class Lists {

    public static boolean listsEqual(List a, List b) {
        if (a == null && b == null) return true;
        if (a == null && b != null || a != null && b == null) return false;
        if (a.size() != b.size()) return false;
        return a.equals(b);
    }

    /**
     * Only a missing or invalid service counts as unavailable; any other status code from the
     * check returns true.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int errorCode = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
        return !(
                errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_INVALID
        );
    }

    public interface OptionsListener {
    }

}
