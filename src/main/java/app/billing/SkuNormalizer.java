package app.billing;

/**
 * Maps a product id (SKU) to its Play Billing type: the one-time "pro" upgrade is "inapp",
 * the premium subscriptions are "subs"; any other SKU has no type ("").
 */
public abstract class SkuNormalizer {

    public static String getSkuType(String sku) {
        // A null SKU gets "" like an unknown one.
        if (sku == null) return "";
        switch (sku) {
            case "pro":
                return "inapp";
            case "premium_yearly_17_00":
            case "premium_yearly_10_00":
            case "premium_monthly_2_49":
                return "subs";
            default:
                // A new product id needs its case here to get a type.
                return "";
        }
    }
}
