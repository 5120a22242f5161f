/*
 * Holds arrays of attribute ids grouped by kind of view, plus index constants that name positions
 * within such arrays. The arrays' entries are used as they stand.
 */
package app.resids;

public abstract class StyleableAttrs {
    public static final int ZERO_INDEX = 0;
    public static final int ONE_INDEX = 1;
    public static final int TWO_INDEX = 2;
    /**
     * Equal to ZERO_INDEX and ONE_INDEX, so either name selects the same array slot.
     */
    public static final int START_INDEX = 0;
    public static final int END_INDEX = 1;
    public static final int[] chipAttrs = {16843173, 16843551, 16844359, 2130968625, 2130969179};
    public static final int[] dialogAttrs = {2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084};
    public static final int[] listItemAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969076, 2130969085, 2130969086, 2130969087, 2130969758};
    public static final int[] tabLayoutAttrs = {16842755, 16842960, 16842961};
    public static final int[] textAttrs = {16842755, 16842961};
    public static final int[] toolbarAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] switchAttrs = {16843173, 16844052};
}
