/*
 * Builds a catalogue of scales and their modes at class load and exposes it through one name map
 * and several lists. Each family starts from a parent scale given as semitone offsets. addScale
 * derives a mode by rotating the parent's step array and wraps the result as a new ascending
 * ScaleAnswer. It throws on a repeated scale or a repeated name id, then records the scale in
 * scaleNames, allScales and the family list. The lists are filled only from the static block, so
 * their order is the order of its calls.
 */
package music;

import com.calrilia.eartrainingpro.R;

import answer.ScaleAnswer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class ScaleTypes
{
    /**
     * Parent scales are given as offsets above the tonic, without the tonic or the octave; e.g.
     * major is 2, 4, 5, 7, 9, 11. Only the derived modes are registered, and mode 1 reuses the
     * parent's step array unchanged inside a new object.
     */
    public static final ScaleAnswer majorScale = new ScaleAnswer(toIntervals(2, 4, 5, 7, 9, 11), Intervals.Direction.ASCENDING);
    public static final ScaleAnswer melodicMinorScale = new ScaleAnswer(toIntervals(2, 3, 5, 7, 9, 11), Intervals.Direction.ASCENDING);
    public static final ScaleAnswer harmonicMinorScale = new ScaleAnswer(toIntervals(2, 3, 5, 7, 8, 11), Intervals.Direction.ASCENDING);
    public static final ScaleAnswer harmonicMajorScale = new ScaleAnswer(toIntervals(2, 4, 5, 7, 8, 11), Intervals.Direction.ASCENDING);
    public static final ScaleAnswer neapolitanMajorScale = new ScaleAnswer(toIntervals(1, 3, 5, 7, 9, 11), Intervals.Direction.ASCENDING);
    public static final ScaleAnswer neapolitanMinorScale = new ScaleAnswer(toIntervals(1, 3, 5, 7, 8, 11), Intervals.Direction.ASCENDING);
    public static final ScaleAnswer doubleHarmonicScale = new ScaleAnswer(toIntervals(1, 4, 5, 7, 8, 11), Intervals.Direction.ASCENDING);
    public static final ScaleAnswer hungarianMinorScale = new ScaleAnswer(toIntervals(3, 4, 6, 7, 9, 10), Intervals.Direction.ASCENDING);

    public static final ScaleAnswer pentatonicScale = new ScaleAnswer(toIntervals(2, 4, 7, 9), Intervals.Direction.ASCENDING);
    public static final ScaleAnswer wholeToneScale = new ScaleAnswer(toIntervals(2, 4, 6, 8, 10), Intervals.Direction.ASCENDING);
    /**
     * An eight-note scale written as seven offsets. Its gaps alternate 2 and 1 semitone (0 to 2, 2
     * to 3, and so on to 11 to 12), and it is registered only under the whole-tone ids below.
     */
    public static final ScaleAnswer diminishedScale = new ScaleAnswer(toIntervals(2, 3, 5, 6, 8, 9, 11), Intervals.Direction.ASCENDING);

    /**
     * Raw map from ScaleAnswer to string resource id, written only by addScale. Lookups and the
     * duplicate check both rely on ScaleAnswer's equals and hashCode.
     */
    public static final HashMap scaleNames = new HashMap();
    /**
     * Every registered mode of every family in registration order: eight families of seven modes,
     * five pentatonic and three whole-tone entries, 64 in all. The family lists hold the same
     * objects.
     */
    public static final List allScales = new ArrayList();
    public static final List majorScales = new ArrayList();
    public static final List melodicMinorScales = new ArrayList();
    public static final List harmonicMinorScales = new ArrayList();
    public static final List harmonicMajorScales = new ArrayList();
    public static final List neapolitanMajorScales = new ArrayList();
    public static final List neapolitanMinorScales = new ArrayList();
    public static final List doubleHarmonicScales = new ArrayList();
    public static final List hungarianScales = new ArrayList();
    public static final List pentatonicScales = new ArrayList();
    public static final List wholeToneScales = new ArrayList();

    static
    {
        scaleNames.clear();
        allScales.clear();
        majorScales.clear();
        melodicMinorScales.clear();
        harmonicMinorScales.clear();
        harmonicMajorScales.clear();
        neapolitanMajorScales.clear();
        neapolitanMinorScales.clear();
        doubleHarmonicScales.clear();
        hungarianScales.clear();
        pentatonicScales.clear();
        wholeToneScales.clear();

        // ---------------------------------
        // major scales
        // ---------------------------------
        addScale(majorScales, majorScale, 1, R.string.scale_major_1);
        // Mode numbers count from 1, which is the parent itself. Mode n rotates the steps n - 1
        // times, so mode 2 starts from the parent's second note.
        addScale(majorScales, majorScale, 2, R.string.scale_major_2);
        addScale(majorScales, majorScale, 3, R.string.scale_major_3);
        addScale(majorScales, majorScale, 4, R.string.scale_major_4);
        addScale(majorScales, majorScale, 5, R.string.scale_major_5);
        addScale(majorScales, majorScale, 6, R.string.scale_major_6);
        addScale(majorScales, majorScale, 7, R.string.scale_major_7);

        // ---------------------------------
        // melodic minor scales
        // ---------------------------------
        addScale(melodicMinorScales, melodicMinorScale, 1, R.string.scale_mel_minor_1);
        addScale(melodicMinorScales, melodicMinorScale, 2, R.string.scale_mel_minor_2);
        addScale(melodicMinorScales, melodicMinorScale, 3, R.string.scale_mel_minor_3);
        addScale(melodicMinorScales, melodicMinorScale, 4, R.string.scale_mel_minor_4);
        addScale(melodicMinorScales, melodicMinorScale, 5, R.string.scale_mel_minor_5);
        addScale(melodicMinorScales, melodicMinorScale, 6, R.string.scale_mel_minor_6);
        addScale(melodicMinorScales, melodicMinorScale, 7, R.string.scale_mel_minor_7);

        // ---------------------------------
        // harminc minor scales
        // ---------------------------------
        addScale(harmonicMinorScales, harmonicMinorScale, 1, R.string.scale_harm_minor_1);
        addScale(harmonicMinorScales, harmonicMinorScale, 2, R.string.scale_harm_minor_2);
        addScale(harmonicMinorScales, harmonicMinorScale, 3, R.string.scale_harm_minor_3);
        addScale(harmonicMinorScales, harmonicMinorScale, 4, R.string.scale_harm_minor_4);
        addScale(harmonicMinorScales, harmonicMinorScale, 5, R.string.scale_harm_minor_5);
        addScale(harmonicMinorScales, harmonicMinorScale, 6, R.string.scale_harm_minor_6);
        addScale(harmonicMinorScales, harmonicMinorScale, 7, R.string.scale_harm_minor_7);

        // ---------------------------------
        // harminc major scales
        // ---------------------------------
        addScale(harmonicMajorScales, harmonicMajorScale, 1, R.string.scale_harm_major_1);
        addScale(harmonicMajorScales, harmonicMajorScale, 2, R.string.scale_harm_major_2);
        addScale(harmonicMajorScales, harmonicMajorScale, 3, R.string.scale_harm_major_3);
        addScale(harmonicMajorScales, harmonicMajorScale, 4, R.string.scale_harm_major_4);
        addScale(harmonicMajorScales, harmonicMajorScale, 5, R.string.scale_harm_major_5);
        addScale(harmonicMajorScales, harmonicMajorScale, 6, R.string.scale_harm_major_6);
        addScale(harmonicMajorScales, harmonicMajorScale, 7, R.string.scale_harm_major_7);

        // ---------------------------------
        // neapolitan major scales
        // ---------------------------------
        addScale(neapolitanMajorScales, neapolitanMajorScale, 1, R.string.scale_neapolitan_1);
        addScale(neapolitanMajorScales, neapolitanMajorScale, 2, R.string.scale_neapolitan_2);
        addScale(neapolitanMajorScales, neapolitanMajorScale, 3, R.string.scale_neapolitan_3);
        addScale(neapolitanMajorScales, neapolitanMajorScale, 4, R.string.scale_neapolitan_4);
        addScale(neapolitanMajorScales, neapolitanMajorScale, 5, R.string.scale_neapolitan_5);
        addScale(neapolitanMajorScales, neapolitanMajorScale, 6, R.string.scale_neapolitan_6);
        addScale(neapolitanMajorScales, neapolitanMajorScale, 7, R.string.scale_neapolitan_7);

        // ---------------------------------
        // neapolitan minor scales
        // ---------------------------------
        addScale(neapolitanMinorScales, neapolitanMinorScale, 1, R.string.scale_neapolitan_min_1);
        addScale(neapolitanMinorScales, neapolitanMinorScale, 2, R.string.scale_neapolitan_min_2);
        addScale(neapolitanMinorScales, neapolitanMinorScale, 3, R.string.scale_neapolitan_min_3);
        addScale(neapolitanMinorScales, neapolitanMinorScale, 4, R.string.scale_neapolitan_min_4);
        addScale(neapolitanMinorScales, neapolitanMinorScale, 5, R.string.scale_neapolitan_min_5);
        addScale(neapolitanMinorScales, neapolitanMinorScale, 6, R.string.scale_neapolitan_min_6);
        addScale(neapolitanMinorScales, neapolitanMinorScale, 7, R.string.scale_neapolitan_min_7);

        // ---------------------------------
        // double harmonic scales
        // ---------------------------------
        addScale(doubleHarmonicScales, doubleHarmonicScale, 1, R.string.scale_double_harm_1);
        addScale(doubleHarmonicScales, doubleHarmonicScale, 2, R.string.scale_double_harm_2);
        addScale(doubleHarmonicScales, doubleHarmonicScale, 3, R.string.scale_double_harm_3);
        addScale(doubleHarmonicScales, doubleHarmonicScale, 4, R.string.scale_double_harm_4);
        addScale(doubleHarmonicScales, doubleHarmonicScale, 5, R.string.scale_double_harm_5);
        addScale(doubleHarmonicScales, doubleHarmonicScale, 6, R.string.scale_double_harm_6);
        addScale(doubleHarmonicScales, doubleHarmonicScale, 7, R.string.scale_double_harm_7);

        // ---------------------------------
        // hungarian (aka gypsy) minor scales
        // ---------------------------------
        addScale(hungarianScales, hungarianMinorScale, 1, R.string.scale_hungarian_1);
        addScale(hungarianScales, hungarianMinorScale, 2, R.string.scale_hungarian_2);
        addScale(hungarianScales, hungarianMinorScale, 3, R.string.scale_hungarian_3);
        addScale(hungarianScales, hungarianMinorScale, 4, R.string.scale_hungarian_4);
        addScale(hungarianScales, hungarianMinorScale, 5, R.string.scale_hungarian_5);
        addScale(hungarianScales, hungarianMinorScale, 6, R.string.scale_hungarian_6);
        addScale(hungarianScales, hungarianMinorScale, 7, R.string.scale_hungarian_7);

        // ---------------------------------
        // pentatonic scales
        // ---------------------------------
        addScale(pentatonicScales, pentatonicScale, 1, R.string.scale_pentatonic_1);
        // The pentatonic family registers only five modes, matching its five notes. Because each
        // rotation cycles the full ring of steps, a sixth would rebuild mode 1's steps.
        addScale(pentatonicScales, pentatonicScale, 2, R.string.scale_pentatonic_2);
        addScale(pentatonicScales, pentatonicScale, 3, R.string.scale_pentatonic_3);
        addScale(pentatonicScales, pentatonicScale, 4, R.string.scale_pentatonic_4);
        addScale(pentatonicScales, pentatonicScale, 5, R.string.scale_pentatonic_5);

        // ---------------------------------
        // whole tone scales
        // ---------------------------------
        addScale(wholeToneScales, wholeToneScale, 1, R.string.scale_whole_tone_1);
        // Because the diminished gaps repeat every two steps, rotating twice gives the same
        // pattern. Only modes 1 and 2 are added, and a third would rebuild mode 1's steps and make
        // addScale throw.
        addScale(wholeToneScales, diminishedScale, 1, R.string.scale_whole_tone_2);
        addScale(wholeToneScales, diminishedScale, 2, R.string.scale_whole_tone_3);
    }

    /**
     * Derives mode number mode of parent by rotating its step array mode - 1 times, then registers
     * the result. Each turn drops the first step and appends 12 minus the sum of the old array, so
     * the array length never changes. Example: steps 2,2,1,2,2,2 sum to 11; one turn gives
     * 2,1,2,2,2 plus 12 - 11 = 1, that is 2,1,2,2,2,1. A mode below 2 skips the loop.
     */
    private static void addScale(List to, ScaleAnswer parent, int mode, Integer resourceId)
    {
        // The loop writes only to arrays that copyOfRange creates, never to the array returned
        // here.
        int[] intervals = parent.getIntervals(false);

        for (int i = 1; i < mode; i++)
        {
            // Recomputed on each turn, because the previous turn replaced the array.
            int s = 0;
            for (int semitone : intervals)
                s += semitone;

            // Copying one index past the end shifts the steps left and pads the new last slot with
            // 0, which the next line overwrites.
            intervals = Arrays.copyOfRange(intervals, 1, intervals.length+1);
            // The appended value is the old array's implied closing step, and the dropped first
            // step becomes the new implied closing step. Each turn therefore rotates the whole
            // ring of steps by one, and after one turn more than the array's length the steps
            // repeat.
            intervals[intervals.length - 1] = 12 - s;
        }

        // A new ScaleAnswer is built for every mode, mode 1 included, so each key is a separate
        // object from its parent.
        ScaleAnswer newScale = new ScaleAnswer(intervals, Intervals.Direction.ASCENDING);
        // Check for a duplicate scale (shouldn't happen)
        if (scaleNames.containsKey(newScale))
            throw new RuntimeException("duplicat scale: " + newScale);
        // Check for duplicate scale name
        for (Integer id : (Collection<Integer>) scaleNames.values())
            if (id.equals(resourceId))
                throw new RuntimeException("duplicat scale name: " + resourceId);

        // Both checks run before any insertion, so a throw leaves no partial entry. The name check
        // scans every value registered so far. A throw here happens during class initialization
        // and surfaces as ExceptionInInitializerError, after which the class cannot be used.
        scaleNames.put(newScale, resourceId);

        // Added to allScales first and then to the family list, so both hold the same instance.
        allScales.add(newScale);
        to.add(newScale);
    }

    private static int[] toIntervals(int ... semitones)
    {
        // Only hands the offsets to Intervals.differences. The scale constants pass them with no
        // leading 0 for the tonic.
        return Intervals.differences(semitones);
    }

}
