/*
 * Exposes three view ids from R as plain int constants for other code to use.
 */
package app.resids;

import com.calrilia.eartrainingpro.R;

public abstract class IdConstants {
    public static final int primaryId = R.id.primary;
    public static final int secondaryId = R.id.secondary;
    public static final int tertiaryId = R.id.tertiary;
}
