package app.billing;

import com.calrilia.eartraining.inappbilling.UpgradeActivity;

import app.math.Lists;

/**
 * Holds the Upgrade screen so the options callbacks can act on it.
 */
public final class UpgradeCallback implements Lists.OptionsListener {
   /**
    * Held directly, so this callback should not outlive the screen.
    */
   public final UpgradeActivity activity;

   public UpgradeCallback(UpgradeActivity activity) {
      super();
      this.activity = activity;
   }
}
