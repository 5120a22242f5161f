/*
 * Defines base scales as interval lists above their root. When the class loads, it derives each
 * listed mode from them and registers each mode once, with Android string resource ids for its
 * short and long names and, for first degrees, a text tag. registerScale rotates a base scale to
 * start on the given degree and measures its intervals again from the new first entry. It then
 * rejects any scale or name id already registered, and otherwise records the result in the name
 * maps, the master list and the family list passed in. Last, scaleMap points nine of the base
 * scales at their family lists.
 */
package music;

import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ScaleRegistry {
    /**
     * Each base lists only the intervals above its root: major has six, pentatonic four, wholeTone
     * five and wholeToneHalfTone seven.
     */
    public static final Scale major = new Scale(intervals(Interval.secondMajor, Interval.thirdMajor, Interval.fourthPerfect, Interval.fifthPerfect,
                                                Interval.sixthMajor, Interval.seventhMajor));
    public static final Scale melodicMinor = new Scale(intervals(Interval.secondMajor, Interval.thirdMinor, Interval.fourthPerfect, Interval.fifthPerfect,
                                                		Interval.sixthMajor, Interval.seventhMajor));
    public static final Scale harmonicMinor = new Scale(intervals(Interval.secondMajor, Interval.thirdMinor, Interval.fourthPerfect, Interval.fifthPerfect,
                                                        Interval.sixthMinor, Interval.seventhMajor));

    public static final Scale harmonicMajor = new Scale(intervals(Interval.secondMajor, Interval.thirdMajor, Interval.fourthPerfect, Interval.fifthPerfect,
                                                        Interval.sixthMinor, Interval.seventhMajor));
    public static final Scale neapolitan = new Scale(intervals(Interval.secondMinor, Interval.thirdMinor, Interval.fourthPerfect, Interval.fifthPerfect,
                                                        Interval.sixthMajor, Interval.seventhMajor));
    public static final Scale neapolitanMinor = new Scale(intervals(Interval.secondMinor, Interval.thirdMinor, Interval.fourthPerfect, Interval.fifthPerfect,
                                                        Interval.sixthMinor, Interval.seventhMajor));
    public static final Scale doubleHarmonic = new Scale(intervals(Interval.secondMinor, Interval.thirdMajor, Interval.fourthPerfect, Interval.fifthPerfect,
                                                        Interval.sixthMinor, Interval.seventhMajor));
    
    public static final Scale hungarian = new Scale(intervals(Interval.secondAugmented, Interval.thirdMajor, Interval.fourthAugmented, Interval.fifthPerfect,
                                                        Interval.sixthMajor, Interval.seventhMinor));
    public static final Scale pentatonic = new Scale(intervals(Interval.secondMajor, Interval.thirdMajor, Interval.fifthPerfect, Interval.sixthMajor));
    
    public static final Scale wholeTone = new Scale(intervals(Interval.secondMajor, Interval.thirdMajor, Interval.fourthAugmented, Interval.sixthMinor, Interval.seventhMinor));
    /**
     * Lists both a minor and a major sixth, so two of its intervals share a number and differ only
     * in semitones.
     */
    public static final Scale wholeToneHalfTone = new Scale(intervals(Interval.secondMajor, Interval.thirdMinor, Interval.fourthPerfect, Interval.fifthDiminished, Interval.sixthMinor, Interval.sixthMajor, Interval.seventhMajor));

    /**
     * Registered scale to short-name resource id; keys rely on Scale's equals and hashCode, which
     * containsKey also uses for the duplicate check.
     */
    public static final HashMap scaleNames = new HashMap();
    /**
     * Registered scale to long-name resource id.
     */
    final static HashMap scaleLongNames = new HashMap();
    /**
     * Has entries only for scales registered with a non-null tag, which in the static block are
     * the degree-1 scales.
     */
    final static HashMap scaleTags = new HashMap();
    /**
     * Every registered mode, across all families, in registration order.
     */
    private static final List allScales = new ArrayList();
    /**
     * Family lists get their modes in degree order; wholeToneScales collects modes of two
     * different base scales.
     */
    public static final List majorScales = new ArrayList();
    public static final List melodicMinorScales = new ArrayList();
    public static final List harmonicMinorScales = new ArrayList();
    public static final List harmonicMajorScales = new ArrayList();
    public static final List neapolitanScales = new ArrayList();
    public static final List neapolitanMinorScales = new ArrayList();
    public static final List doubleHarmonicScales = new ArrayList();
    public static final List hungarianScales = new ArrayList();
    public static final List pentatonicScales = new ArrayList();
    public static final List wholeToneScales = new ArrayList();
    
    /**
     * Filled at the end of the static block; each value is the family list of its base-scale key.
     */
    public static final Map scaleMap = new HashMap();

    
    
    /**
     * Registers a mode with no tag.
     */
    private static void addScale(List list, Scale baseScale, int degree, Integer longNameResId, Integer shortNameResId) {
        registerScale(list, baseScale, degree, longNameResId, shortNameResId, null);
    }

    /**
     * Registers the mode of baseScale that starts on the 1-based degree. All checks run before any
     * put, so a rejected scale leaves the registry maps and lists unchanged.
     */
    private static void registerScale(List list, Scale baseScale, int degree, Integer longNameResId, Integer shortNameResId, String tag) {
        // rotate the base scale so that it starts on the requested degree
        List baseIntervals = baseScale.getIntervals(true);
        // Each pass moves the first interval to the end, after moveBy(1); degree 1 makes no pass,
        // and degree 2 makes one.
        for (int i = 1; i < degree; i++) {
            baseIntervals.add(((Interval)baseIntervals.remove(0)).moveBy(1));
        }
        List intervalsForDegree = new ArrayList();
        // Starts at 1 because entry 0 is the reference the rest are measured from. Each later
        // entry becomes an ascending interval: its number comes from the difference in number
        // ordinals, its size from the difference in semitones. If the list starts with the major
        // second (2 semitones), the major third (4) is one step and 2 semitones above, a major
        // second; the perfect fourth (5) is two steps and 3 semitones, a minor third.
        for (int i = 1; i < baseIntervals.size(); i++) {
            int numDiff = ((Interval)baseIntervals.get(i)).number.ordinal() - ((Interval)baseIntervals.get(0)).number.ordinal();
            int semitonesDiff = ((Interval)baseIntervals.get(i)).getSemitones() - ((Interval)baseIntervals.get(0)).getSemitones();
            // A negative ordinal difference would throw ArrayIndexOutOfBoundsException, so each
            // later entry must have a higher number than entry 0.
            intervalsForDegree.add(Interval.ofNumber(Interval.IntervalNumber.values()[numDiff], semitonesDiff, Interval.Direction.ASCENDING));
        }
        Scale scaleForDegree = new Scale((Interval[])intervalsForDegree.toArray(new Interval[0]));
        // Rejects a scale equal to one already registered; thrown during the static block, this
        // surfaces as ExceptionInInitializerError when the class loads.
        if (scaleNames.containsKey(scaleForDegree)) {
            throw new RuntimeException("duplicat scale: " + scaleForDegree);
        }
        // Short ids must be unique among short names, and long ids among long names. The two maps
        // are checked separately, so one id may serve as both the short and the long name of the
        // same scale.
        for (Iterator i = scaleNames.values().iterator(); i.hasNext(); ) {
            if (((Integer)i.next()).equals(shortNameResId)) {
                throw new RuntimeException("duplicat scale name: " + shortNameResId);
            }
        }
        for (Iterator i = scaleLongNames.values().iterator(); i.hasNext(); ) {
            if (((Integer)i.next()).equals(longNameResId)) {
                throw new RuntimeException("duplicat scale longName: " + longNameResId);
            }
        }
        scaleNames.put(scaleForDegree, shortNameResId);
        scaleLongNames.put(scaleForDegree, longNameResId);
        if (tag != null) {
            scaleTags.put(scaleForDegree, tag);
        }
        allScales.add(scaleForDegree);
        list.add(scaleForDegree);
    }

    /**
     * Varargs helper that returns the argument array itself, so the scale definitions can list
     * intervals inline.
     */
    private static Interval[] intervals(Interval... intervals) {
        return intervals;
    }

    static {
        // Runs after the field initializers above, which Java executes in textual order, so the
        // scales and maps already exist; moved above them, it would meet null fields. Each family
        // registers degree 1 first, with its tag, then its other degrees in order.
        registerScale(majorScales, major, 1, Integer.valueOf(R.string.scale_major_1), Integer.valueOf(R.string.scale_major_1), "major");
        addScale(majorScales, major, 2, Integer.valueOf(R.string.scale_major_2), Integer.valueOf(R.string.scale_major_2));
        addScale(majorScales, major, 3, Integer.valueOf(R.string.scale_major_3), Integer.valueOf(R.string.scale_major_3));
        addScale(majorScales, major, 4, Integer.valueOf(R.string.scale_major_4), Integer.valueOf(R.string.scale_major_4));
        addScale(majorScales, major, 5, Integer.valueOf(R.string.scale_major_5), Integer.valueOf(R.string.scale_major_5));
        // Where a _long resource exists the long and short ids differ; elsewhere one id serves
        // both names.
        addScale(majorScales, major, 6, Integer.valueOf(R.string.scale_major_6_long), Integer.valueOf(R.string.scale_major_6));
        addScale(majorScales, major, 7, Integer.valueOf(R.string.scale_major_7), Integer.valueOf(R.string.scale_major_7));

        registerScale(melodicMinorScales, melodicMinor, 1, Integer.valueOf(R.string.scale_mel_minor_1_long), Integer.valueOf(R.string.scale_mel_minor_1), "melodic_minor");
        addScale(melodicMinorScales, melodicMinor, 2, Integer.valueOf(R.string.scale_mel_minor_2), Integer.valueOf(R.string.scale_mel_minor_2));
        addScale(melodicMinorScales, melodicMinor, 3, Integer.valueOf(R.string.scale_mel_minor_3), Integer.valueOf(R.string.scale_mel_minor_3));
        addScale(melodicMinorScales, melodicMinor, 4, Integer.valueOf(R.string.scale_mel_minor_4), Integer.valueOf(R.string.scale_mel_minor_4));
        addScale(melodicMinorScales, melodicMinor, 5, Integer.valueOf(R.string.scale_mel_minor_5), Integer.valueOf(R.string.scale_mel_minor_5));
        addScale(melodicMinorScales, melodicMinor, 6, Integer.valueOf(R.string.scale_mel_minor_6), Integer.valueOf(R.string.scale_mel_minor_6));
        addScale(melodicMinorScales, melodicMinor, 7, Integer.valueOf(R.string.scale_mel_minor_7), Integer.valueOf(R.string.scale_mel_minor_7));

        registerScale(harmonicMinorScales, harmonicMinor, 1, Integer.valueOf(R.string.scale_harm_minor_1_long), Integer.valueOf(R.string.scale_harm_minor_1), "harmonic_minor");
        addScale(harmonicMinorScales, harmonicMinor, 2, Integer.valueOf(R.string.scale_harm_minor_2), Integer.valueOf(R.string.scale_harm_minor_2));
        addScale(harmonicMinorScales, harmonicMinor, 3, Integer.valueOf(R.string.scale_harm_minor_3), Integer.valueOf(R.string.scale_harm_minor_3));
        addScale(harmonicMinorScales, harmonicMinor, 4, Integer.valueOf(R.string.scale_harm_minor_4), Integer.valueOf(R.string.scale_harm_minor_4));
        addScale(harmonicMinorScales, harmonicMinor, 5, Integer.valueOf(R.string.scale_harm_minor_5), Integer.valueOf(R.string.scale_harm_minor_5));
        addScale(harmonicMinorScales, harmonicMinor, 6, Integer.valueOf(R.string.scale_harm_minor_6), Integer.valueOf(R.string.scale_harm_minor_6));
        addScale(harmonicMinorScales, harmonicMinor, 7, Integer.valueOf(R.string.scale_harm_minor_7), Integer.valueOf(R.string.scale_harm_minor_7));

        registerScale(harmonicMajorScales, harmonicMajor, 1, Integer.valueOf(R.string.scale_harm_major_1_long), Integer.valueOf(R.string.scale_harm_major_1), "harmonic_major");
        addScale(harmonicMajorScales, harmonicMajor, 2, Integer.valueOf(R.string.scale_harm_major_2), Integer.valueOf(R.string.scale_harm_major_2));
        addScale(harmonicMajorScales, harmonicMajor, 3, Integer.valueOf(R.string.scale_harm_major_3), Integer.valueOf(R.string.scale_harm_major_3));
        addScale(harmonicMajorScales, harmonicMajor, 4, Integer.valueOf(R.string.scale_harm_major_4), Integer.valueOf(R.string.scale_harm_major_4));
        addScale(harmonicMajorScales, harmonicMajor, 5, Integer.valueOf(R.string.scale_harm_major_5), Integer.valueOf(R.string.scale_harm_major_5));
        addScale(harmonicMajorScales, harmonicMajor, 6, Integer.valueOf(R.string.scale_harm_major_6), Integer.valueOf(R.string.scale_harm_major_6));
        addScale(harmonicMajorScales, harmonicMajor, 7, Integer.valueOf(R.string.scale_harm_major_7), Integer.valueOf(R.string.scale_harm_major_7));

        registerScale(neapolitanScales, neapolitan, 1, Integer.valueOf(R.string.scale_neapolitan_1), Integer.valueOf(R.string.scale_neapolitan_1), "neapolitan");
        addScale(neapolitanScales, neapolitan, 2, Integer.valueOf(R.string.scale_neapolitan_2), Integer.valueOf(R.string.scale_neapolitan_2));
        addScale(neapolitanScales, neapolitan, 3, Integer.valueOf(R.string.scale_neapolitan_3_long), Integer.valueOf(R.string.scale_neapolitan_3));
        addScale(neapolitanScales, neapolitan, 4, Integer.valueOf(R.string.scale_neapolitan_4), Integer.valueOf(R.string.scale_neapolitan_4));
        addScale(neapolitanScales, neapolitan, 5, Integer.valueOf(R.string.scale_neapolitan_5), Integer.valueOf(R.string.scale_neapolitan_5));
        addScale(neapolitanScales, neapolitan, 6, Integer.valueOf(R.string.scale_neapolitan_6), Integer.valueOf(R.string.scale_neapolitan_6));
        addScale(neapolitanScales, neapolitan, 7, Integer.valueOf(R.string.scale_neapolitan_7), Integer.valueOf(R.string.scale_neapolitan_7));

        registerScale(neapolitanMinorScales, neapolitanMinor, 1, Integer.valueOf(R.string.scale_neapolitan_min_1_long), Integer.valueOf(R.string.scale_neapolitan_min_1), "neapolitan_minor");
        addScale(neapolitanMinorScales, neapolitanMinor, 2, Integer.valueOf(R.string.scale_neapolitan_min_2), Integer.valueOf(R.string.scale_neapolitan_min_2));
        addScale(neapolitanMinorScales, neapolitanMinor, 3, Integer.valueOf(R.string.scale_neapolitan_min_3_long), Integer.valueOf(R.string.scale_neapolitan_min_3));
        addScale(neapolitanMinorScales, neapolitanMinor, 4, Integer.valueOf(R.string.scale_neapolitan_min_4), Integer.valueOf(R.string.scale_neapolitan_min_4));
        addScale(neapolitanMinorScales, neapolitanMinor, 5, Integer.valueOf(R.string.scale_neapolitan_min_5_long), Integer.valueOf(R.string.scale_neapolitan_min_5));
        addScale(neapolitanMinorScales, neapolitanMinor, 6, Integer.valueOf(R.string.scale_neapolitan_min_6), Integer.valueOf(R.string.scale_neapolitan_min_6));
        addScale(neapolitanMinorScales, neapolitanMinor, 7, Integer.valueOf(R.string.scale_neapolitan_min_7), Integer.valueOf(R.string.scale_neapolitan_min_7));

        registerScale(doubleHarmonicScales, doubleHarmonic, 1, Integer.valueOf(R.string.scale_double_harm_1_long), Integer.valueOf(R.string.scale_double_harm_1), "double_harmonic_major");
        addScale(doubleHarmonicScales, doubleHarmonic, 2, Integer.valueOf(R.string.scale_double_harm_2), Integer.valueOf(R.string.scale_double_harm_2));
        addScale(doubleHarmonicScales, doubleHarmonic, 3, Integer.valueOf(R.string.scale_double_harm_3), Integer.valueOf(R.string.scale_double_harm_3));
        addScale(doubleHarmonicScales, doubleHarmonic, 4, Integer.valueOf(R.string.scale_double_harm_4_long), Integer.valueOf(R.string.scale_double_harm_4));
        addScale(doubleHarmonicScales, doubleHarmonic, 5, Integer.valueOf(R.string.scale_double_harm_5), Integer.valueOf(R.string.scale_double_harm_5));
        addScale(doubleHarmonicScales, doubleHarmonic, 6, Integer.valueOf(R.string.scale_double_harm_6_long), Integer.valueOf(R.string.scale_double_harm_6));
        addScale(doubleHarmonicScales, doubleHarmonic, 7, Integer.valueOf(R.string.scale_double_harm_7), Integer.valueOf(R.string.scale_double_harm_7));

        registerScale(hungarianScales, hungarian, 1, Integer.valueOf(R.string.scale_hungarian_1), Integer.valueOf(R.string.scale_hungarian_1), "hungarian");
        addScale(hungarianScales, hungarian, 2, Integer.valueOf(R.string.scale_hungarian_2), Integer.valueOf(R.string.scale_hungarian_2));
        addScale(hungarianScales, hungarian, 3, Integer.valueOf(R.string.scale_hungarian_3_long), Integer.valueOf(R.string.scale_hungarian_3));
        addScale(hungarianScales, hungarian, 4, Integer.valueOf(R.string.scale_hungarian_4), Integer.valueOf(R.string.scale_hungarian_4));
        addScale(hungarianScales, hungarian, 5, Integer.valueOf(R.string.scale_hungarian_5_long), Integer.valueOf(R.string.scale_hungarian_5));
        addScale(hungarianScales, hungarian, 6, Integer.valueOf(R.string.scale_hungarian_6), Integer.valueOf(R.string.scale_hungarian_6));
        addScale(hungarianScales, hungarian, 7, Integer.valueOf(R.string.scale_hungarian_7_long), Integer.valueOf(R.string.scale_hungarian_7));

        // The pentatonic base has five notes, so its modes stop at degree 5.
        registerScale(pentatonicScales, pentatonic, 1, Integer.valueOf(R.string.scale_pentatonic_1_long), Integer.valueOf(R.string.scale_pentatonic_1), "major_pentatonic");
        addScale(pentatonicScales, pentatonic, 2, Integer.valueOf(R.string.scale_pentatonic_2_long), Integer.valueOf(R.string.scale_pentatonic_2));
        addScale(pentatonicScales, pentatonic, 3, Integer.valueOf(R.string.scale_pentatonic_3), Integer.valueOf(R.string.scale_pentatonic_3));
        addScale(pentatonicScales, pentatonic, 4, Integer.valueOf(R.string.scale_pentatonic_4), Integer.valueOf(R.string.scale_pentatonic_4));
        addScale(pentatonicScales, pentatonic, 5, Integer.valueOf(R.string.scale_pentatonic_5_long), Integer.valueOf(R.string.scale_pentatonic_5));

        // Two base scales share this family: wholeTone at degree 1 only, then wholeToneHalfTone at
        // degrees 1 and 2.
        registerScale(wholeToneScales, wholeTone, 1, Integer.valueOf(R.string.scale_whole_tone_1), Integer.valueOf(R.string.scale_whole_tone_1), "wholetone");
        registerScale(wholeToneScales, wholeToneHalfTone, 1, Integer.valueOf(R.string.scale_whole_tone_2), Integer.valueOf(R.string.scale_whole_tone_2), "wholetone_halftone");
        addScale(wholeToneScales, wholeToneHalfTone, 2, Integer.valueOf(R.string.scale_whole_tone_3), Integer.valueOf(R.string.scale_whole_tone_3));
        // Runs after all registrations; the two whole-tone bases get no entry, so only these nine
        // bases can be looked up.
        scaleMap.put(major, majorScales);
        scaleMap.put(melodicMinor, melodicMinorScales);
        scaleMap.put(harmonicMinor, harmonicMinorScales);
        scaleMap.put(harmonicMajor, harmonicMajorScales);
        scaleMap.put(neapolitan, neapolitanScales);
        scaleMap.put(neapolitanMinor, neapolitanMinorScales);
        scaleMap.put(doubleHarmonic, doubleHarmonicScales);
        scaleMap.put(hungarian, hungarianScales);
        scaleMap.put(pentatonic, pentatonicScales);
    }
}
