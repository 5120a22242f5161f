/*
 * Models a chord as ascending intervals above a root, plus a voicing, an octave-shift count and a
 * doubling flag. It turns the chord into pitches, a text name or serialized text. buildNotes
 * stacks the root and up to three intervals, lifts voices by octaves, opens the voicing, and
 * places any further intervals above the result. getName looks chords up in ChordCatalog.NAMES,
 * relying on equals and hashCode, which ignore the doubled flag.
 */
package music;

import android.content.Context;

import app.analytics.Analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chord implements Serializable {
    public final Interval[] intervals;
    public final Voicing voicing;
    public final int octaves;
    public final boolean doubled;

    /**
     * Runs once per octave count, each time lifting whatever note sits at voiceNumber an octave
     * and appending it. With [C4, E4, G4], octaves 2 and voice 0, the list becomes [E4, G4, C5]
     * and then [G4, C5, E5].
     */
    private void raiseVoices(List notes, int voiceNumber) {
        for (int i = 0; i < octaves; i++) {
            Pitch note = (Pitch) notes.get(voiceNumber);
            Pitch newNote = note.shiftOctave(1);
            notes.remove(note);
            notes.add(newNote);
        }
    }

    /**
     * Reads "intervals;voicing ordinal;octaves". Intervals alone give a close chord with no shift,
     * and parsed chords are never doubled.
     */
    public static Chord parse(String text) {
        String[] tokens = text.split(";");
        Interval[] intervals = Intervals.parseIntervals(tokens[0]);

        if (tokens.length == 1) {
            return new Chord(intervals);
        }

        Voicing voicing = Voicing.values()[Integer.valueOf(tokens[1])];
        int octaves = Integer.valueOf(tokens[2]);

        return new Chord(intervals, voicing, octaves, false);
    }

    public String getName(Context context) {
        // The full chord is looked up as close with no shift, so voicing and octaves never change
        // the name.
        String name = (String) ChordCatalog.NAMES.get(new Chord(intervals, Voicing.CLOSE, 0, false));
        if (name != null) {
            return name;
        }

        int currentIndex = intervals.length;

        // look up the longest known base chord, then name the remaining extensions
        while (name == null && --currentIndex > 0) {
            Interval[] base = new Interval[currentIndex];
            for (int i = 0; i < currentIndex; i++) {
                base[i] = intervals[i];
            }
            name = (String) ChordCatalog.NAMES.get(new Chord(base));
        }

        if (name == null) {
            name = "";
        }

        int start = currentIndex;

        // Only the listed ninths, elevenths and thirteenths add text; any other leftover interval
        // adds nothing.
        for (int i = start; i < intervals.length; i++) {
            Interval interval = intervals[i];
            if (interval.equals(Interval.ninthMinorAscending)) {
                name += "(b9)";
            } else if (interval.equals(Interval.ninthMajorAscending)) {
                name += "(add9)";
            } else if (interval.equals(Interval.ninthAugmentedAscending)) {
                name += "(#9)";
            } else if (interval.equals(Interval.tenthMajorAscending)) {
                name += "(b11)";
            } else if (interval.equals(Interval.eleventhPerfectAscending)) {
                name += "(add11)";
            } else if (interval.equals(Interval.eleventhAugmentedAscending)) {
                name += "(#11)";
            } else if (interval.equals(Interval.thirteenthMinorAscending)) {
                name += "(b13)";
            } else if (interval.equals(Interval.thirteenthMajorAscending)) {
                name += "(add13)";
            } else if (interval.equals(Interval.thirteenthAugmentedAscending)) {
                name += "(#13)";
            }
        }

        // Folds a seventh plus added extensions into the higher number, so a name with "7" and
        // "(add9)" gets "9" and loses "(add9)". replace changes every "7" in the name.
        if (name.contains("add13") && name.contains("7") && name.contains("9") && name.contains("11")) {
            name = name.replace("7", "13").replace("(add13)", "").replace("(add11)", "").replace("(add9)", "");
        }
        else if (name.contains("add11") && name.contains("7") && name.contains("9")) {
            name = name.replace("7", "11").replace("(add11)", "").replace("(add9)", "");
        }
        else if (name.contains("add9") && name.contains("7")) {
            name = name.replace("7", "9").replace("(add9)", "");
        }

        if (name.length() == 0) {
            Analytics.getInstance(context).logException(new Exception("Unknown chord " + toString()));
            name = "unknown chord";
        }

        return name;
    }

    public List buildNotes(Pitch sourceNote) {
        List notes = new ArrayList();
        notes.add(sourceNote);

        int notesNeeded = Math.min(intervals.length + 1, 4);

        for (int i = 0; i < notesNeeded - 1; i++) {
            notes.add(intervals[i].noteAbove(sourceNote));
        }

        if (octaves > 0) {
            // Octave lifting starts at the root for triads or undoubled chords, and at the second
            // voice for four-note doubled ones.
            if (notesNeeded == 3 || !doubled) {
                raiseVoices(notes, 0);
            } else if (notesNeeded == 4) {
                raiseVoices(notes, 1);
            }
        }

        if (voicing == Voicing.OPEN) {
            // Open voicing lifts the middle note of a triad, or the third note otherwise, by an
            // octave and moves it to the end of the list.
            int voiceNumber = notesNeeded == 3 ? 1 : 2;
            Pitch noteToMove = ((Pitch) notes.get(voiceNumber)).shiftOctave(1);
            notes.remove(voiceNumber);
            notes.add(noteToMove);
        }

        // Intervals past the first three are built above the root and shifted up together by
        // octaves until the first is not below the last listed note. For example, a major ninth
        // above C4 (MIDI 74) over a last note of B4 (71) needs no shift.
        if (intervals.length + 1 > notesNeeded) {
            List intervals = new ArrayList();
            for (int i = 0; i < this.intervals.length + 1 - notesNeeded; i++) {
                intervals.add(this.intervals[i + notesNeeded - 1].noteAbove(sourceNote));
            }
            while (((Pitch) intervals.get(0)).midiNumber() < ((Pitch) notes.get(notes.size() - 1)).midiNumber()) {
                for (int i = 0; i < intervals.size(); i++) {
                    Pitch shiftedNote = ((Pitch) intervals.get(i)).shiftOctave(1);
                    intervals.set(i, shiftedNote);
                }
            }
            notes.addAll(intervals);
        }

        return notes;
    }

    public String serialize(String divider1, String divider2) {
        String result = Intervals.joinIntervals(intervals, divider2);
        if (divider1 != null) {
            result += divider1 + voicing.ordinal() + divider1 + octaves;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Chord) {
            Chord a = (Chord) o;
            if (voicing != a.voicing) {
                return false;
            }
            if (octaves != a.octaves) {
                return false;
            }
            if (intervals.length == a.intervals.length) {
                boolean match = true;
                for (int i = 0; i < intervals.length; i++) {
                    if (!intervals[i].equals(a.intervals[i])) {
                        match = false;
                    }
                }
                if (match) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums the semitones, then adds the voicing ordinal times 100 and octaves times 1000. A major
     * third and fifth (4 + 7) in OPEN with no shift give 111.
     */
    @Override
    public int hashCode() {
        int code = 0;
        for (Interval interval : intervals) {
            code += interval.getSemitones();
        }
        code += voicing.ordinal() * 100;
        code += octaves * 1000;
        return ((Integer) code).hashCode();
    }

    public Chord(Interval[] intervals) {
        this(intervals, Voicing.CLOSE, 0, false);
    }

    /**
     * Copies each interval's number and quality with an ascending direction, so direction never
     * affects equality, hashing or naming.
     */
    public Chord(Interval[] intervals, Voicing voicing, int octaves, boolean doubled) {
        this.intervals = new Interval[intervals.length];
        for (int i = 0; i < intervals.length; i++) {
            this.intervals[i] = new Interval(intervals[i].number, intervals[i].quality, Interval.Direction.ASCENDING);
        }
        this.voicing = voicing;
        this.octaves = octaves;
        this.doubled = doubled;
    }

    public enum Voicing {
        CLOSE, OPEN
    }
}
