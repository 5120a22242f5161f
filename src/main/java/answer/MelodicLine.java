package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import exercise.ChordProgressionExercise;
import music.ChordSymbol;
import music.IntervalStack;
import music.Intervals;
import music.Pitch;
import music.TrainingNote;

import java.util.ArrayList;
import java.util.List;

/**
 * Progression of chords given as roman-numeral steps in a key; steps and chords are parallel
 * lists, chords holding the chosen voicing for each step once generate or parse has filled it.
 */
public class MelodicLine extends TrainingItem {
    ScaleAnswer key;
    public List steps = new ArrayList();
    public List chords = new ArrayList();


    public MelodicLine() {
    }

    /**
     * The position argument is not used here; voicings are only chosen later by generate.
     */
    public MelodicLine(ScaleAnswer startingKey, String[] romanDegrees,
                       ChordProgressionExercise.ChordPosition position) {
        key = startingKey;
        for (String roman : romanDegrees) {
            steps.add(new ChordSymbol(roman, false));
        }
    }

    /**
     * Returns the input stacks followed by two shifted copies of each, so the result is three
     * times the input size. The shift direction pulls each voicing toward the center note.
     */
    private List expandCandidates(List stacks, Pitch current, Pitch centerNote) {
        List stackNotes = new ArrayList();
        for (Object o : stacks) {
            IntervalStack stack = (IntervalStack) o;
            stackNotes.add(stack.toNotes(current));
        }

        List result = new ArrayList(stacks);
        for (int i = 0; i < stacks.size(); i++) {
            IntervalStack stack = (IntervalStack) stacks.get(i);
            List notes = (List) stackNotes.get(i);
            int[] moves;

            // Relies on toNotes returning notes in ascending order, so index 0 is the lowest note
            // and the last index the highest.
            if (((Pitch) notes.get(0)).midiNumber() > centerNote.midiNumber()) {
                // whole stack above center note => move down
                moves = new int[] {-1, -2};
            } else if (((Pitch)notes.get(notes.size()-1)).midiNumber() < centerNote.midiNumber()) {
                // whole stack below center note => move up
                moves = new int[] {1, 2};
            } else {
                // center note inside the stack => both up and down
                moves = new int[] {-1, 1};
            }

            for (int move : moves) {
                List moveStack = new ArrayList();
                for (Object oi : stack.intervals) {
                    music.Interval interval = (music.Interval)oi;
                    moveStack.add(interval.moveBy(move));
                }
                result.add(new IntervalStack(moveStack));
            }
        }
        return result;
    }

    /**
     * Lowest and highest are inclusive MIDI bounds. An empty result is possible and makes generate
     * fail when it picks an index.
     */
    private List filterInRange(List stacks, Pitch current, Pitch centerNote,
                               int highest, int lowest) {
        // a bit of code duplication here and in method above
        List stackNotes = new ArrayList();
        for (Object o : stacks) {
            IntervalStack stack = (IntervalStack) o;
            stackNotes.add(stack.toNotes(current));
        }

        // keep only stacks whose notes are all within [lowest, highest]
        List result = new ArrayList();
        for (int i = 0; i < stacks.size(); i++) {
            IntervalStack stack = (IntervalStack) stacks.get(i);
            List notes = (List)stackNotes.get(i);
            boolean inRange = true;

            for (Object on : notes) {
                Pitch p = (Pitch)on;
                if ((p.midiNumber() > highest) ||
                    (p.midiNumber() < lowest)) {
                    inRange = false;
                    break;
                }
            }

            if (inRange) {
                result.add(stack);
            }
        }
        return result;
    }

    /**
     * Pairs notes from the top down; when one list is shorter its lowest note is reused. For
     * example, top-aligned [60,64,67] against [62,65] gives 2+3+|60-62|, which is 7.
     */
    private int distance(List n1, List n2) {
        // linear distance function (the lower the better)
        int d = 0;
        int count = Math.max(n1.size(), n2.size());
        for (int i = 0; i < count; i++) {
            int i1 = n1.size() - i - 1;
            int i2 = n2.size() - i - 1;

            // Clamping to index 0 repeats the bottom note of the shorter list instead of going out
            // of bounds.
            Pitch p1 = (Pitch)n1.get(Math.max(i1, 0));
            Pitch p2 = (Pitch)n2.get(Math.max(i2, 0));
            d += Math.abs(p1.midiNumber() - p2.midiNumber());
        }
        return d;
    }

    /**
     * True when the pitch lies between the lowest and highest notes inclusive, assuming ascending
     * order.
     */
    private static boolean containsNote(List note, Pitch current) {
        return (((Pitch)note.get(0)).midiNumber() <= current.midiNumber() &&
                ((Pitch)note.get(note.size()-1)).midiNumber() >= current.midiNumber());
    }

    /**
     * Expects "key;romans;stacks" with comma-separated lists; fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public static MelodicLine parse(String code) {
        String[] parts = code.split(";");

        MelodicLine line = new MelodicLine();
        line.key = ScaleAnswer.parse(parts[0]);
        for (String roman : parts[1].split(","))
            line.steps.add(new ChordSymbol(roman, true));

        for (String spec : parts[2].split(","))
            line.chords.add(new IntervalStack(spec, true));

        return line;
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ANY;
    }

    @Override
    public String getTitle(Context c, Exercise exercise) {
        String s = "";
        for (Object o : steps) {
            ChordSymbol cs = (ChordSymbol)o;
            s += cs.formatChord(key, true);
            s += " ";
        }
        // Drops the trailing space; with no steps, substring(0, -1) throws.
        return s.substring(0, s.length()-1);
    }

    /**
     * Measures the voiced chords around C4: the largest distance above C4 when up, otherwise the
     * largest distance below. Needs chords filled, because getNoteRanges reads chords by step
     * index.
     */
    @Override
    public int getSpan(Exercise exercise, boolean up) {
        Pitch root = Pitch.NOTE_C_4;
        int below = 0;
        int above = 0;
        for (Object o : getNoteRanges(root)) {
            List chord = (List)o;
            for (Object o1 : chord) {
                Pitch note = (Pitch)o1;
                int d = note.midiNumber() - root.midiNumber();
                if (d < 0) {
                    if (-d > below) {
                        below = -d;
                    }
                } else if (d > above) {
                    above = d;
                }
            }
        }
        return up ? above : below;
    }

    @Override
    public String format(Context c, Exercise exercise, ExerciseReport.Mode displayMode) {
        String s = "";
        for (Object o : steps) {
            ChordSymbol cs = (ChordSymbol) o;
            s += cs.formatFor(key);
            s += "-";
        }
        // Drops the trailing dash; an empty steps list throws here.
        return s.substring(0, s.length()-1);
    }

    @Override
    public List getNotes(Pitch root, Exercise exercise) {
        return null;
    }

    /**
     * Inverse of parse: key, then steps, then chords, separated by semicolons. Empty lists lose a
     * separator character to the substring trim.
     */
    @Override
    public String getCode() {
        String code = key.getCode() + ";";
        for (Object o : steps) {
            ChordSymbol s = (ChordSymbol) o;
            code += s.formatSymbol(true) + ",";
        }

        code = code.substring(0, code.length()-1) + ";";
        for (Object o : chords) {
            IntervalStack s = (IntervalStack) o;
            code += s.format(true) + ",";
        }

        return code.substring(0, code.length()-1);
    }

    /**
     * r1 and r2 are semitones above and below C4 that bound every chosen note. Each chord after
     * the first is the candidate closest to the previous one, giving smooth voice leading.
     */
    public void generate(ChordProgressionExercise.ChordPosition position, int r1, int r2) {
        chords.clear();
        if (position == ChordProgressionExercise.ChordPosition.ALL_ROOT) {
            for (int i = 0; i < steps.size(); i++) {
                IntervalStack spec = ((ChordSymbol)steps.get(i)).spec;
                chords.add(spec.withUnison());
            }
        } else {
            // implementation below sucks since it doesn't try to cover all
            // possiblities. instead of trial and error, should generate
            // all options and choose the best one.
            Pitch c4 = Pitch.NOTE_C_4;
            // For example, with r1 of 12 and r2 of 7, notes must lie in MIDI 53..72.
            int highest = c4.midiNumber() + r1;
            int lowest = c4.midiNumber() - r2;

            List previousNote = new ArrayList();

            for (int i = 0; i < steps.size(); i++) {
                ChordSymbol step = (ChordSymbol)steps.get(i);
                IntervalStack chord = step.spec.withUnison();
                Pitch root = step.root.noteAbove(c4);

                List stacksCandidates = new ArrayList();
                List notesCandidates = new ArrayList();

                // Triads get rotations 0 to 2 only; a fourth rotation is added only for chords
                // with four or more intervals.
                for (int rotation = 0; rotation < 4; rotation++) {
                    if ((chord.intervals.size() >= 4) || (rotation <= 2)) {
                        IntervalStack rotated = chord.rotate(rotation);

                        stacksCandidates.add(rotated);
                        if (position == ChordProgressionExercise.ChordPosition.INVERSIONS_OPEN) {
                            // open voicings
                            stacksCandidates.add(rotated.alter(2, false));
                            if (chord.intervals.size() > 3) {
                                stacksCandidates.add(rotated.alter(3, false));
                            }
                            stacksCandidates.add(rotated.alter(2, true));
                            if (chord.intervals.size() > 3) {
                                stacksCandidates.add(rotated.alter(3, true));
                            }
                        }
                    }
                }

                // Candidates are voiced from this step's root above C4, shifted toward C4, then
                // clipped to the range.
                List stacks = filterInRange(expandCandidates(stacksCandidates, root, c4),
                        root, c4, highest, lowest);

                for (Object o : stacks) {
                    IntervalStack stack = (IntervalStack)o;
                    notesCandidates.add(stack.toNotes(root));
                }

                // find stack with minimum distance to previous stack
                // (initially a random one that contains the center note)
                int bestIndex;
                // The first chord is a random in-range candidate that contains C4. The loop walks
                // circularly, skipping candidates without C4, and stops at the rand-th one it
                // finds, so several passes may be needed.
                if (i == 0) {
                    // nextInt throws if no stack survived the range filter.
                    int rand = Exercise.random.nextInt(stacks.size());
                    int j = 0;
                    bestIndex = 0;
                    do {
                        int tryNr = 0;
                        while (!containsNote((List)notesCandidates.get(bestIndex),
                                c4)) {
                            bestIndex++;
                            bestIndex %= stacks.size();
                            // Stops the search when no candidate contains C4, which would
                            // otherwise loop forever.
                            if (tryNr++ > 1000) {
                                throw new RuntimeException("isNoteInside " +
                                        "tryNr>1000");
                            }
                        }
                        if (j == rand) {
                            break;
                        }
                        j++;
                        bestIndex++;
                        bestIndex %= stacks.size();
                    } while (true);
                } else {
                    List previous = (List)previousNote.get(i-1);
                    int[] d = new int[stacks.size()];
                    for (int s = 0; s < stacks.size(); s++) {
                        d[s] = distance(previous, (List)notesCandidates.get(s));
                    }

                    int min = Integer.MAX_VALUE;
                    bestIndex = 0;
                    for (int s = 0; s < stacks.size(); s++) {
                        // Strict less-than keeps the earliest candidate on ties, so rotation and
                        // alteration order decides them.
                        if (d[s] < min) {
                            min = d[s];
                            bestIndex = s;
                        }
                    }
                }

                chords.add((IntervalStack)stacks.get(bestIndex));
                previousNote.add((List)notesCandidates.get(bestIndex));
            }
        }
    }

    /**
     * One ascending note list per step, built from the step root above rootNote plus the chosen
     * stack. Chords must hold at least as many entries as steps.
     */
    public List getNoteRanges(Pitch rootNote) {
        List result = new ArrayList();
        for (int i = 0; i < steps.size(); i++) {
            ChordSymbol chord = (ChordSymbol)steps.get(i);
            Pitch root = chord.root.noteAbove(rootNote);
            IntervalStack spec = (IntervalStack)chords.get(i);

            List notes = new ArrayList();
            for (Object o : spec.intervals) {
                music.Interval interval = (music.Interval)o;
                notes.add(interval.noteAbove(root));
            }
            result.add(notes);
        }
        return result;
    }

    /**
     * Same ranges as getNoteRanges, expressed as TrainingNote MIDI numbers.
     */
    public List getIntRanges(Pitch root) {
        List ranges = new ArrayList();
        for (Object o : getNoteRanges(root)) {
            List chord = (List) o;
            List intranges = new ArrayList();
            for (Object on : chord) {
                Pitch n = (Pitch) on;
                intranges.add(new TrainingNote(n.midiNumber()));
            }
            ranges.add(intranges);
        }
        return ranges;
    }
}
