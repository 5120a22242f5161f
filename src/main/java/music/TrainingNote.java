/*
 * A note identified only by its MIDI number, with named constants, conversion from Pitch lists,
 * and sharp-style names such as Cis4. Octaves are numbered as midi/12 - 1, which puts MIDI 60 in
 * octave 4. Equality and hashing use the MIDI number alone. The field is public and mutable, so
 * changing it on a note held in a hash set or map breaks lookups.
 */
package music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrainingNote implements Serializable {
    public int midi;
    
    /**
     * Constants run chromatically from 48 to 83, three octaves, and each name matches what
     * toString gives for its number.
     */
    public static final TrainingNote C3 = new TrainingNote(48);
    public static final TrainingNote Cis3 = new TrainingNote(49);
    public static final TrainingNote D3 = new TrainingNote(50);
    public static final TrainingNote Dis3 = new TrainingNote(51);
    public static final TrainingNote E3 = new TrainingNote(52);
    public static final TrainingNote F3 = new TrainingNote(53);
    public static final TrainingNote Fis3 = new TrainingNote(54);
    public static final TrainingNote G3 = new TrainingNote(55);
    public static final TrainingNote Gis3 = new TrainingNote(56);
    public static final TrainingNote A3 = new TrainingNote(57);
    public static final TrainingNote Ais3 = new TrainingNote(58);
    public static final TrainingNote B3 = new TrainingNote(59);
    
    public static final TrainingNote C4 = new TrainingNote(60);
    public static final TrainingNote Cis4 = new TrainingNote(61);
    public static final TrainingNote D4 = new TrainingNote(62);
    public static final TrainingNote Dis4 = new TrainingNote(63);
    public static final TrainingNote E4 = new TrainingNote(64);
    public static final TrainingNote F4 = new TrainingNote(65);
    public static final TrainingNote Fis4 = new TrainingNote(66);
    public static final TrainingNote G4 = new TrainingNote(67);
    public static final TrainingNote Gis4 = new TrainingNote(68);
    public static final TrainingNote A4 = new TrainingNote(69);
    public static final TrainingNote Ais4 = new TrainingNote(70);
    public static final TrainingNote B4 = new TrainingNote(71);
    
    public static final TrainingNote C5 = new TrainingNote(72);
    public static final TrainingNote Cis5 = new TrainingNote(73);
    public static final TrainingNote D5 = new TrainingNote(74);
    public static final TrainingNote Dis5 = new TrainingNote(75);
    public static final TrainingNote E5 = new TrainingNote(76);
    public static final TrainingNote F5 = new TrainingNote(77);
    public static final TrainingNote Fis5 = new TrainingNote(78);
    public static final TrainingNote G5 = new TrainingNote(79);
    public static final TrainingNote Gis5 = new TrainingNote(80);
    public static final TrainingNote A5 = new TrainingNote(81);
    public static final TrainingNote Ais5 = new TrainingNote(82);
    public static final TrainingNote B5 = new TrainingNote(83);

    
    public TrainingNote(int midi) {
        this.midi = midi;
    }
    
    /**
     * Keeps only each Pitch's MIDI number, so other Pitch details are dropped; elements that are
     * not Pitch fail the cast.
     */
    public static List fromNotes(List notes) {
        List ret = new ArrayList();
        for (Iterator i = notes.iterator(); i.hasNext(); ) {
            ret.add(new TrainingNote(((Pitch)i.next()).midiNumber()));
        }
        return ret;
    }
    
    /**
     * Integer division: 60/12 - 1 = 4 and 59/12 - 1 = 3, so the octave changes at each C.
     */
    public int octave() {
        return (midi / 12) - 1;
    }

    /**
     * Cutting one character removes the octave only when it is a single digit, MIDI 12 to 131.
     * When flat is true each "is" becomes "#", so Cis4 becomes C#4, or C# without the octave.
     */
    public String formatName(boolean octave, boolean flat) {
        String s = toString();
        if (!octave) {
            s = s.substring(0, s.length() - 1);
        }
        return flat ? s.replace("is", "#") : s;
    }
    
    public boolean equals(Object o) {
        return (o instanceof TrainingNote) && ((TrainingNote)o).midi == midi;
    }
    public int hashCode() {
        return Integer.valueOf(midi).hashCode();
    }

    public String toString() {
        // For 61 the octave is 61/12 - 1 = 4 and the pitch class 61 % 12 = 1, giving Cis4; a
        // negative midi leaves a negative remainder that matches no case, so only the octave is
        // written.
        int octave = midi / 12 - 1;
        int pitch = midi % 12;
        String s = "";
        switch (pitch) {
            case 0:
                s += "C";
                break;
            case 1:
                s += "Cis";
                break;
            case 2:
                s += "D";
                break;
            case 3:
                s += "Dis";
                break;
            case 4:
                s += "E";
                break;
            case 5:
                s += "F";
                break;
            case 6:
                s += "Fis";
                break;
            case 7:
                s += "G";
                break;
            case 8:
                s += "Gis";
                break;
            case 9:
                s += "A";
                break;
            case 10:
                s += "Ais";
                break;
            case 11:
                s += "B";
                break;
        }
        s += octave;
        return s;
    }
}
