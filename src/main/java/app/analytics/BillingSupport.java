package app.analytics;

/**
 * Whether this build sells premium through an in-app store. This build does, so the premium
 * check of PremiumPrefs stays in force.
 */
public abstract class BillingSupport {

    public static boolean isAvailable() {
        // Constant true, so the premium check always applies in this build.
        return true;
    }
}
