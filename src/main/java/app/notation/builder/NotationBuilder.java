/*
 * Builds a notation Staff element by element from pitches, chords, rests and answer sequences,
 * working out each note's vertical position and which accidental sign to draw. Per-staff
 * accidental tables, loaded from the key signature by applyKeySignature and updated by
 * resolveAccidental, decide whether a sign is printed or already implied. Interactive adds pass
 * durations to advanceBar, which inserts a barline each time the running total reaches the meter
 * set by addClef. createStaves or createSingleStaff must run before any add, and addClef must
 * precede interactive adds.
 */
package app.notation.builder;

import android.content.Context;

import app.math.Multiplier;

import app.notation.BarlineElement;
import app.notation.ChordSymbol;
import app.notation.KeySignatureElement;
import app.notation.NoteSymbol;
import app.notation.NotationSymbol;
import app.notation.RestSymbol;
import app.notation.SpacerElement;
import app.notation.TextSymbolElement;
import app.notation.TimeSignatureSymbol;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.NotationStyle;
import com.calrilia.notationlib.Staff;

import music.Clef;
import music.Degree;
import music.KeySignature;
import music.AnswerSequence;
import music.Pitch;
import music.TiedNote;
import music.Meter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NotationBuilder {
    /**
     * Duration accumulated since the last barline; null until addClef sets it to zero.
     */
    private Multiplier barRemainder;
    /**
     * Meter whose fraction counts as one full bar; set only by addClef.
     */
    private Meter clef;
    public Staff score;
    /**
     * One AccidentalSign[7] per bar of score, indexed by note ordinal, holding the sign currently
     * in force for that letter; null in placeholder mode.
     */
    private List staffAccidentals;
    /**
     * Set by createSingleStaff: there are no accidental tables, so notes are placed at a fixed
     * height with no sign.
     */
    private boolean placeholderMode;

    public NotationBuilder() {
        super();
    }

    public static NotationBuilder create(Context ctx, Clef clef) {
        return NotationBuilder.createWithOptions(ctx, clef, null, null);
    }

    public static NotationBuilder createWithOptions(Context ctx, Clef clef, KeySignature key, Float factor) {
        NotationBuilder builder = new NotationBuilder();
        // The clef element must come before any note, because getNoteY measures each note's height
        // from a TextSymbolElement in the bar.
        builder.createStaves(ctx, 1);
        builder.addRest(clef, 0);
        if(key != null) {
            // Adding the key signature also loads staff 0's accidental table, so notes already in
            // the key print no sign.
            builder.addAccidentalNote(key, 0, clef);
        }

        if(factor != null) {
            builder.score.settings.setThicknessFactor(factor);
        }

        return builder;
    }

    private void advanceBar(Multiplier step, boolean requireFullBar) {
        Multiplier remainder = this.barRemainder.add(step);
        this.barRemainder = remainder;
        // Example: with a meter fraction of 3/4, three steps of 1/4 total 3/4; the comparison
        // returns 0, a barline goes on staff 0 and the total restarts at zero. Below the meter,
        // nothing happens and the total keeps growing.
        switch(remainder.compareValue(this.clef.toFraction())) {
            case 0: {
                this.score.addElementAt(new BarlineElement(), 0);
                this.barRemainder = Multiplier.ZERO;
                return;
            }
            case 1: {
                // An overshoot throws only when requireFullBar is false; when it is true, the
                // excess stays in barRemainder and no barline is added.
                if(!requireFullBar) {
                    throw new RuntimeException("bar calc");
                }

                return;
            }
            default: {
            }
        }
    }

    public void addWholeRest(int staff) {
        // Adds a bass-clef TextSymbolElement through addRest, not a rest symbol.
        this.addRest(Clef.BASS, staff);
    }

    public TextSymbolElement addRest(Clef clef, int staffNum) {
        // getNoteY later uses this element's base pitch and offset as its height reference.
        TextSymbolElement n = new TextSymbolElement(clef);
        this.score.addElementAt(n, staffNum);
        return n;
    }

    public void addAccidentalNote(KeySignature key, int staffNum, Clef clef) {
        KeySignatureElement e = new KeySignatureElement(clef, this.convertAccidental(key.accidental), key.count);
        this.score.addElementAt(e, staffNum);
        // Refilling the table straight after the element keeps signs from an earlier key from
        // leaking into notes that follow.
        this.applyKeySignature(e, staffNum);
    }

    public NoteSymbol addNote(Pitch pitch, int staff, Integer color, boolean interactive, boolean requireFullBar) {
        NoteSymbol note;
        // Placeholder mode skips getNoteY and resolveAccidental, both of which need accidental
        // tables that do not exist in this mode.
        if(this.placeholderMode) {
            note = new NoteSymbol(pitch, 3.0f, AccidentalSign.NONE);
            note.setColor(color);
            this.score.addElementAt(note, 0);
        }
        else {
            float noteY = this.getNoteY(pitch, staff);
            AccidentalSign acc = this.resolveAccidental(pitch, staff);
            note = new NoteSymbol(pitch, noteY, acc);
            note.setColor(color);
            this.score.addElementAt(note, staff);
        }

        // Only interactive adds count toward bars; chords never call advanceBar.
        if(interactive) {
            this.advanceBar(pitch.getLength(), requireFullBar);
        }

        return note;
    }

    public NoteSymbol addNote(Pitch pitch, Integer color) {
        return this.addNote(pitch, color, false, true);
    }

    public NoteSymbol addNote(Pitch pitch, Integer color, boolean interactive, boolean requireFullBar) {
        // The staff comes from the pitch's octave through getNoteStaff.
        return this.addNote(pitch, this.getNoteStaff(pitch), color, interactive, requireFullBar);
    }

    public void addChord(List pitches, Integer color) {
        this.addChord(pitches, color, 0.0f);
    }

    public void addChord(List pitches, Integer color, float offset) {
        // A single colour is wrapped into a one-element array for ChordSymbol.
        Integer[] colorCopy = new Integer[1];
        colorCopy[0] = color;
        this.addChordWithOffset(pitches, colorCopy, offset);
    }

    public void addChordWithOffset(List pitches, Integer[] colorList, float offset) {
        // An empty list adds nothing, which also keeps the get(0) calls below from running on
        // empty lists.
        if(pitches.size() == 0) {
            return;
        }

        List upperOffsets1 = new ArrayList();
        List lowerOffsets1 = new ArrayList();
        List upperAccidentals1 = new ArrayList();
        List lowerAccidentals1 = new ArrayList();
        List upperPitches = new ArrayList();
        List lowerPitches = new ArrayList();
        Iterator iterator = ((Iterable)pitches).iterator();
        while(iterator.hasNext()) {
            Object obj = iterator.next();
            // Each pitch is sorted by staff, and its height and accidental are resolved against
            // that staff's reference and table.
            int twoStaffIdx = this.getNoteStaff(((Pitch)obj));
            float noteY = this.getNoteY(((Pitch)obj), twoStaffIdx);
            AccidentalSign acc = this.resolveAccidental(((Pitch)obj), twoStaffIdx);
            if(twoStaffIdx == 0) {
                upperOffsets1.add(((float)noteY));
                upperAccidentals1.add(acc);
                upperPitches.add(((Pitch)obj));
            }
            else {
                lowerOffsets1.add(((float)noteY));
                lowerAccidentals1.add(acc);
                lowerPitches.add(((Pitch)obj));
            }
        }

        if(upperPitches.size() == 0) {
            // When every pitch falls on the lower staff, the upper staff still gets an element: a
            // spacer lasting the first lower pitch's duration.
            SpacerElement note2 = new SpacerElement(((Pitch)lowerPitches.get(0)).duration);
            note2.spacing = offset;
            this.score.addElementAt(((NotationSymbol)note2), 0);
        }
        else {
            ChordSymbol symbolPair = new ChordSymbol(upperPitches, upperOffsets1, upperAccidentals1, colorList);
            symbolPair.spacing = offset;
            this.score.addElementAt(((NotationSymbol)symbolPair), 0);
        }

        // The lower staff is written only when the score has more than one bar. With a single bar,
        // getNoteStaff returns 0 for every pitch, so upperPitches is never empty there.
        if(this.score.bars.size() > 1) {
            if(lowerPitches.size() == 0) {
                SpacerElement note3 = new SpacerElement(((Pitch)upperPitches.get(0)).duration);
                note3.spacing = offset;
                this.score.addElementAt(note3, 1);
            }
            else {
                NotationSymbol symbolPair1 = new ChordSymbol(lowerPitches, lowerOffsets1, lowerAccidentals1, colorList);
                symbolPair1.spacing = offset;
                this.score.addElementAt(symbolPair1, 1);
            }
        }
    }

    public void addChords(List chordPitches, Integer color, float offset) {
        Iterator iterator = ((Iterable)chordPitches).iterator();
        while(iterator.hasNext()) {
            Object obj = iterator.next();
            // Each chord gets the same colour and offset.
            this.addChord(((List)obj), color, offset);
        }
    }

    public RestSymbol addRestElement(TiedNote note, Integer color, boolean interactive, boolean requireFullBar) {
        RestSymbol n = new RestSymbol(note);
        n.setColor(color);
        // Rests always go on staff 0, whatever the staff count.
        this.score.addElementAt(n, 0);
        if(interactive) {
            this.advanceBar(n.getDuration().toFraction(), requireFullBar);
        }

        return n;
    }

    public TimeSignatureSymbol addClef(Meter clef, int staff) {
        // A new meter restarts bar counting from zero; the element is appended with addElement
        // rather than at a staff index.
        this.barRemainder = Multiplier.ZERO;
        this.clef = clef;
        TimeSignatureSymbol clefElement = new TimeSignatureSymbol(clef);
        this.score.addElement(clefElement);
        return clefElement;
    }

    public void addDefaultRest(int staff) {
        this.addRest(Clef.TREBLE, staff);
    }

    public void addElements(AnswerSequence score, boolean interactive, boolean requireFullBar) {
        Iterator iterator = score.events.iterator();
        while(iterator.hasNext()) {
            Object obj = iterator.next();
            this.addElement(((AnswerSequence.Event)obj), interactive, requireFullBar);
        }
    }

    public NotationSymbol addElement(AnswerSequence.Event e, boolean interactive, boolean requireFullBar) {
        music.Exercise step = e.step;
        // Pitch steps become notes on the staff chosen by getNoteStaff; any other step is cast to
        // TiedNote and added as a rest, with no colour.
        return step instanceof Pitch ? this.addNote(((Pitch)step), null, interactive, requireFullBar) : this.addRestElement(((TiedNote)step), null, interactive, requireFullBar);
    }

    public int getNoteStaff(Pitch pitch) {
        if(this.score.bars.size() == 1) {
            return 0;
        }

        // Example: with two bars, octave 3 goes to staff 1 (lower) and octave 4 or above goes to
        // staff 0.
        return pitch.octave < 4 ? 1 : 0;
    }

    public AccidentalSign convertAccidental(music.Accidental acc) {
        // A null accidental means no sign; any constant not listed below throws.
        if(acc == null) {
            return AccidentalSign.NONE;
        }

        switch(acc) {
            case TRIPPLE_FLAT: {
                return AccidentalSign.TRIPPLE_FLAT;
            }
            case DOUBLE_FLAT: {
                return AccidentalSign.DOUBLE_FLAT;
            }
            case FLAT: {
                return AccidentalSign.FLAT;
            }
            case NATURAL: {
                return AccidentalSign.NATURAL;
            }
            case SHARP: {
                return AccidentalSign.SHARP;
            }
            case DOUBLE_SHARP: {
                return AccidentalSign.DOUBLE_SHARP;
            }
            case TRIPPLE_SHARP: {
                return AccidentalSign.TRIPPLE_SHARP;
            }
            default: {
                throw new RuntimeException("convertAcc macc=" + acc);
            }
        }
    }

    public AccidentalSign resolveAccidental(Pitch pitch, int staff) {
        // The slot is keyed by note letter only, so every octave of that letter shares one entry.
        AccidentalSign prevAcc = ((AccidentalSign[])this.staffAccidentals.get(staff))[pitch.note.ordinal()];
        // With no accidental or a natural, a sign is drawn only to cancel an earlier one: a slot
        // of SHARP yields NATURAL, while a null or NATURAL slot yields NONE. With a real
        // accidental, a sign equal to the slot yields NONE and any other is drawn. Example: in a
        // one-sharp key, a sharp on that letter draws nothing, and a natural draws NATURAL.
        AccidentalSign resolved = (pitch.accidental == null || pitch.accidental == music.Accidental.NATURAL ? (prevAcc == null ? AccidentalSign.NONE : (prevAcc == AccidentalSign.NATURAL ? AccidentalSign.NONE : AccidentalSign.NATURAL)) : (this.convertAccidental(pitch.accidental) == prevAcc ? AccidentalSign.NONE : this.convertAccidental(pitch.accidental)));
        // NONE is never stored. Barlines do not reset the table; only applyKeySignature clears it.
        if(resolved != AccidentalSign.NONE) {
            ((AccidentalSign[])this.staffAccidentals.get(staff))[pitch.note.ordinal()] = resolved;
        }

        return resolved;
    }

    public float getNoteY(Pitch pitch, int staff) {
        TextSymbolElement refKeyEl = ((Bar)this.score.bars.get(staff)).findLastSpacer();
        Pitch refPitch = refKeyEl.symbolSpec.getBasePitch();
        // Diatonic steps from the reference pitch, counting seven per octave. Example: octave 4,
        // ordinal 2 against reference octave 4, ordinal 0 gives 2, so y = offset2 + 1.0.
        float refNoteIdx = (((float)((pitch.octave * 7 + pitch.note.ordinal()) - (refPitch.octave * 7 + refPitch.note.ordinal()))));
        return refKeyEl.offset2 + 0.5f * refNoteIdx;
    }

    public Staff createSingleStaff(Context ctx) {
        // Single-staff mode keeps no accidental tables, and placeholderMode makes addNote skip the
        // lookups that would need them.
        NotationStyle style = new NotationStyle(ctx);
        this.score = new Staff(style, 1, true);
        this.staffAccidentals = null;
        this.placeholderMode = true;
        return this.score;
    }

    public Staff createStaves(Context ctx, int staffNum) {
        NotationStyle style = new NotationStyle(ctx);
        this.score = new Staff(style, staffNum);
        // One table per bar that the Staff actually created, with seven slots for note ordinals 0
        // to 6, all starting null.
        this.staffAccidentals = new ArrayList();
        int staffIndex = 0;
        while(staffIndex < this.score.bars.size()) {
            this.staffAccidentals.add(new AccidentalSign[7]);
            ++staffIndex;
        }

        return this.score;
    }

    public void applyKeySignatures() {
        int staffNum = 0;
        while(staffNum < this.score.bars.size()) {
            KeySignatureElement keySig = ((Bar)this.score.bars.get(staffNum)).findLastStem();
            // A bar without a key signature gets a SHARP signature with count 0, which simply
            // clears its table.
            if(keySig == null) {
                keySig = new KeySignatureElement(Clef.TREBLE, AccidentalSign.SHARP, 0);
            }

            this.applyKeySignature(keySig, staffNum);
            ++staffNum;
        }
    }

    public void applyKeySignature(KeySignatureElement keySig, int zeroStaff) {
        Degree[] order = null;
        // Clearing first removes signs from an earlier key or earlier notes before the new key is
        // applied.
        Arrays.fill(((AccidentalSign[])this.staffAccidentals.get(zeroStaff)), null);
        int idx = 0;
        if(keySig.accidental == AccidentalSign.SHARP) {
            order = KeySignatureElement.sharpOrder;
        }
        else if(keySig.accidental == AccidentalSign.FLAT) {
            order = KeySignatureElement.flatOrder;
        }

        // The first count degrees of sharpOrder or flatOrder receive the key's sign. Example:
        // SHARP with count 2 marks the first two degrees of sharpOrder as SHARP.
        while(idx < keySig.count) {
            int degreeIdx = order[idx].ordinal();
            ((AccidentalSign[])this.staffAccidentals.get(zeroStaff))[degreeIdx] = keySig.accidental;
            ++idx;
        }
    }
}
