/*
 * Options listener that only keeps the MainActivity it was built with and declares no methods of
 * its own.
 */
package app.analytics;

import com.calrilia.eartraining.MainActivity;

import app.math.Lists;

public final class PermissionCallback implements Lists.OptionsListener {
   public final MainActivity activity;

   public PermissionCallback(MainActivity activity) {
      super();
      this.activity = activity;
   }
}
