/*
 * Holds fourteen shared chord specifications, each parsed from a compact string by IntervalStack
 * with its second flag set to false. The strings follow the same interval pattern as the matching
 * ChordCatalog chords. For example, MAJOR7_SPEC "M3P5M7" matches MAJOR7's third, perfect fifth and
 * major seventh. The sixth and suspended chords have no spec here.
 */
package music;

abstract public class ChordSpecCatalog {
    public static final IntervalStack MAJOR_SPEC = new IntervalStack("M3P5", false);
    public static final IntervalStack MINOR_SPEC = new IntervalStack("m3P5", false);
    public static final IntervalStack AUGMENTED_SPEC = new IntervalStack("M3A5", false);
    public static final IntervalStack DIMINISHED_SPEC = new IntervalStack("m3d5", false);
    public static final IntervalStack DOMINANT7_SPEC = new IntervalStack("M3P5m7", false);
    public static final IntervalStack MAJOR7_SPEC = new IntervalStack("M3P5M7", false);
    public static final IntervalStack MINOR7_SPEC = new IntervalStack("m3P5m7", false);
    public static final IntervalStack MINOR_MAJOR7_SPEC = new IntervalStack("m3P5M7", false);
    public static final IntervalStack SEVEN_SHARP5_SPEC = new IntervalStack("M3A5m7", false);
    public static final IntervalStack MAJOR7_SHARP5_SPEC = new IntervalStack("M3A5M7", false);
    public static final IntervalStack MINOR7_FLAT5_SPEC = new IntervalStack("m3d5m7", false);
    /**
     * The seventh here uses a two-letter quality, so the encoded pairs do not all have the same
     * width.
     */
    public static final IntervalStack DIMINISHED7_SPEC = new IntervalStack("m3d5dd7", false);
    public static final IntervalStack MINOR_MAJOR7_FLAT5_SPEC = new IntervalStack("m3d5M7", false);
    public static final IntervalStack SEVEN_FLAT5_SPEC = new IntervalStack("M3d5m7", false);
}
