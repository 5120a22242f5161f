/*
 * Maps notation concepts to font glyphs and holds per-glyph metrics for layout. Callers pick a
 * Glyph with clefFor, restFor or timeSignatureFor, turn it into drawable text with glyphString,
 * and size it through the bounds and anchors tables, which NotationStyle.glyphBounds scales by the
 * staff space. The tables and the cached Typeface are static, filled once per class load and
 * shared by every instance, so an instance carries no state of its own.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;

import app.notation.builder.ClefSign;
import music.NoteValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MusicSymbols implements Serializable {
    /**
     * Cached font, loaded on the first getTypeface call and reused by every later call and every
     * instance.
     */
    public static transient Typeface typeface;
    /**
     * Per-glyph extents in units of a quarter staff space once glyphBounds scales them: x is the
     * width and y the height above the drawing origin.
     */
    static transient Map<Glyph, PointF> bounds = new HashMap<>();
    /**
     * Per-glyph offsets: x becomes the left edge and the negated y becomes the bottom edge of the
     * rectangle glyphBounds returns, so a negative y places part of the glyph below the origin.
     */
    static transient Map<Glyph, PointF> anchors = new HashMap<>();
    static {
        // Flag and time-signature glyphs get no entries, so the tables hold metrics only for
        // clefs, noteheads, rests, the ledger line and accidentals; every glyph put into bounds
        // here also gets an anchors entry.
        bounds.put(Glyph.CLEF_G, new PointF(2.684f, 4.392f));
        anchors.put(Glyph.CLEF_G, new PointF(0.0f, -2.632f));
        bounds.put(Glyph.CLEF_F, new PointF(2.736f, 1.048f));
        anchors.put(Glyph.CLEF_F, new PointF(-0.020f, -2.540f));
        bounds.put(Glyph.CLEF_C, new PointF(2.796f, 2.024f));
        anchors.put(Glyph.CLEF_C, new PointF(0.0f, -2.024f));
        // The octave-marked G clefs keep the plain G clef width of 2.684; only their heights or
        // anchor offsets differ.
        bounds.put(Glyph.CLEF_G_va8, new PointF(2.684f, 5.280f));
        anchors.put(Glyph.CLEF_G_va8, new PointF(0.0f, -2.632f));
        bounds.put(Glyph.CLEF_G_vb8, new PointF(2.684f, 4.392f));
        anchors.put(Glyph.CLEF_G_vb8, new PointF(0.0f, -3.512f));
        bounds.put(Glyph.CLEF_G_ma15, new PointF(2.684f, 2.684f));
        anchors.put(Glyph.CLEF_G_ma15, new PointF(0.0f, -2.632f));
        bounds.put(Glyph.CLEF_G_mb15, new PointF(2.684f, 4.392f));
        anchors.put(Glyph.CLEF_G_mb15, new PointF(0.0f, -3.524f));
        bounds.put(Glyph.NOTE_HEAD, new PointF(1.180f, 0.500f));
        anchors.put(Glyph.NOTE_HEAD, new PointF(0.0f, -0.500f));
        bounds.put(Glyph.NOTE_HEAD_HALF, new PointF(1.180f, 0.500f));
        anchors.put(Glyph.NOTE_HEAD_HALF, new PointF(0.0f, -0.500f));
        bounds.put(Glyph.NOTE_HEAD_WHOLE, new PointF(1.688f, 0.500f));
        anchors.put(Glyph.NOTE_HEAD_WHOLE, new PointF(0.0f, -0.500f));
        bounds.put(Glyph.NOTE_HEAD_BREVE, new PointF(2.396f, 0.620f));
        anchors.put(Glyph.NOTE_HEAD_BREVE, new PointF(0.0f, -0.620f));
        bounds.put(Glyph.REST_LARGE, new PointF(1.524f, 1.000f));
        anchors.put(Glyph.REST_LARGE, new PointF(0.0f, -0.996f));
        bounds.put(Glyph.REST_LONG, new PointF(0.500f, 1.000f));
        anchors.put(Glyph.REST_LONG, new PointF(0.0f, -0.996f));
        bounds.put(Glyph.REST_BREVE, new PointF(0.500f, 1.000f));
        anchors.put(Glyph.REST_BREVE, new PointF(0.0f, 0.000f));
        bounds.put(Glyph.REST_WHOLE, new PointF(1.128f, 0.036f));
        anchors.put(Glyph.REST_WHOLE, new PointF(0.0f, -0.540f));
        bounds.put(Glyph.REST_HALF, new PointF(1.128f, 0.568f));
        anchors.put(Glyph.REST_HALF, new PointF(0.0f, -0.008f));
        bounds.put(Glyph.REST_QUARTER, new PointF(1.080f, 1.492f));
        anchors.put(Glyph.REST_QUARTER, new PointF(0.004f, -1.500f));
        bounds.put(Glyph.REST_EIGHTH, new PointF(0.988f, 0.696f));
        anchors.put(Glyph.REST_EIGHTH, new PointF(0.0f, -1.004f));
        bounds.put(Glyph.REST_SIXTEENTH, new PointF(1.280f, 0.716f));
        anchors.put(Glyph.REST_SIXTEENTH, new PointF(0.0f, -2.000f));
        bounds.put(Glyph.REST_THIRTYSECOND, new PointF(1.452f, 1.704f));
        anchors.put(Glyph.REST_THIRTYSECOND, new PointF(0.0f, -2.000f));
        bounds.put(Glyph.LEDGER_LINE, new PointF(1.648f, 0.080f));
        anchors.put(Glyph.LEDGER_LINE, new PointF(-0.320f, -0.080f));
        bounds.put(Glyph.ACCIDENTAL_NATURAL, new PointF(0.672f, 1.364f));
        anchors.put(Glyph.ACCIDENTAL_NATURAL, new PointF(0.0f, -1.340f));
        bounds.put(Glyph.ACCIDENTAL_SHARP, new PointF(0.996f, 1.400f));
        anchors.put(Glyph.ACCIDENTAL_SHARP, new PointF(0.0f, -1.392f));
        bounds.put(Glyph.ACCIDENTAL_FLAT, new PointF(0.904f, 1.756f));
        anchors.put(Glyph.ACCIDENTAL_FLAT, new PointF(0.0f, -0.700f));
        bounds.put(Glyph.ACCIDENTAL_DOUBLE_SHARP, new PointF(0.988f, 0.508f));
        anchors.put(Glyph.ACCIDENTAL_DOUBLE_SHARP, new PointF(0.0f, -0.500f));
        bounds.put(Glyph.ACCIDENTAL_DOUBLE_FLAT, new PointF(1.644f, 1.748f));
        anchors.put(Glyph.ACCIDENTAL_DOUBLE_FLAT, new PointF(0.0f, -0.700f));
        bounds.put(Glyph.ACCIDENTAL_TRIPPLE_SHARP, new PointF(2.052f, 1.400f));
        anchors.put(Glyph.ACCIDENTAL_TRIPPLE_SHARP, new PointF(0.0f, -1.392f));
        bounds.put(Glyph.ACCIDENTAL_TRIPPLE_FLAT, new PointF(2.384f, 1.756f));
        anchors.put(Glyph.ACCIDENTAL_TRIPPLE_FLAT, new PointF(0.0f, -0.700f));
    }

    /**
     * Every constant has a case in glyphString, but only some have entries in bounds and anchors,
     * so glyphBounds works only for those.
     */
    public enum Glyph {
        CLEF_G,
        CLEF_F,
        CLEF_C,
        CLEF_G_va8,
        CLEF_G_vb8,
        CLEF_G_ma15,
        CLEF_G_mb15,
        NOTE_HEAD,
        NOTE_HEAD_HALF,
        NOTE_HEAD_WHOLE,
        NOTE_HEAD_BREVE,
        REST_LARGE,
        REST_LONG,
        REST_BREVE,
        REST_WHOLE,
        REST_HALF,
        REST_QUARTER,
        REST_EIGHTH,
        REST_SIXTEENTH,
        REST_THIRTYSECOND,
        FLAG_UP1,
        FLAG_UP2,
        FLAG_UP3,
        FLAG_DOWN1,
        FLAG_DOWN2,
        FLAG_DOWN3,
        LEDGER_LINE,
        ACCIDENTAL_NATURAL,
        ACCIDENTAL_SHARP,
        ACCIDENTAL_FLAT,
        ACCIDENTAL_DOUBLE_SHARP,
        ACCIDENTAL_DOUBLE_FLAT,
        ACCIDENTAL_TRIPPLE_SHARP,
        ACCIDENTAL_TRIPPLE_FLAT,
        TIME_SIGNATURE_1,
        TIME_SIGNATURE_2,
        TIME_SIGNATURE_3,
        TIME_SIGNATURE_4,
        TIME_SIGNATURE_5,
        TIME_SIGNATURE_6,
        TIME_SIGNATURE_7,
        TIME_SIGNATURE_8,
        TIME_SIGNATURE_9
    }

    /**
     * Picks the clef glyph from a sign and an octave shift, where shifts -2 to 2 select the G clef
     * variants: for example G with -1 gives CLEF_G_vb8 and G with 2 gives CLEF_G_ma15. The F and C
     * signs ignore the shift. A sign matching none of the cases returns null, and a null sign
     * throws NullPointerException from the switch.
     */
    public static Glyph clefFor(ClefSign selectedClef, int octaveShift) {
        switch (selectedClef) {
            case G:
                switch (octaveShift) {
                    case -2:
                        return Glyph.CLEF_G_mb15;
                    case -1:
                        return Glyph.CLEF_G_vb8;
                    case 0:
                        return Glyph.CLEF_G;
                    case 1:
                        return Glyph.CLEF_G_va8;
                    case 2:
                        return Glyph.CLEF_G_ma15;
                }
                // any other shift falls through to the F clef
            case F:
                return Glyph.CLEF_F;
            case C:
                return Glyph.CLEF_C;
        }
        return null;
    }

    /**
     * Returns the character string the music font draws for a glyph. Every Glyph constant has its
     * own case, so the trailing return is reached only if a constant is added without a matching
     * case; a null glyph throws NullPointerException from the switch.
     */
    public String glyphString(Glyph glyph) {
        switch (glyph) {
            case CLEF_G:
                return "\uE050";
            case CLEF_F:
                return "\uE062";
            case CLEF_C:
                return "\uE05C";
            case LEDGER_LINE:
                return "\uE022";
            case CLEF_G_va8:
                return "\uE053";
            case CLEF_G_vb8:
                return "\uE052";
            case CLEF_G_ma15:
                return "\uE054";
            case CLEF_G_mb15:
                return "\uE051";
            case FLAG_UP1:
                return "\uF410";
            case FLAG_UP2:
                return "\uF413";
            case FLAG_UP3:
                return "\uF416";
            case FLAG_DOWN1:
                return "\uF48C";
            case FLAG_DOWN2:
                return "\uF48E";
            case FLAG_DOWN3:
                return "\uF490";
            case NOTE_HEAD_BREVE:
                return "\uE0A0";
            case NOTE_HEAD_WHOLE:
                return "\uE0A2";
            case NOTE_HEAD_HALF:
                return "\uE0A3";
            case NOTE_HEAD:
                return "\uE0A4";
            case REST_LARGE:
                return "\uE4E0";
            case REST_LONG:
                return "\uE4E1";
            case REST_BREVE:
                return "\uE4E2";
            case REST_WHOLE:
                return "\uE4E3";
            case REST_HALF:
                return "\uE4E4";
            case REST_QUARTER:
                return "\uE4E5";
            case REST_EIGHTH:
                return "\uE4E6";
            case REST_SIXTEENTH:
                return "\uE4E7";
            case REST_THIRTYSECOND:
                return "\uE4E8";
            case ACCIDENTAL_NATURAL:
                return "\uE261";
            case ACCIDENTAL_SHARP:
                return "\uE262";
            case ACCIDENTAL_FLAT:
                return "\uE260";
            case ACCIDENTAL_DOUBLE_SHARP:
                return "\uE263";
            case ACCIDENTAL_DOUBLE_FLAT:
                return "\uE264";
            case ACCIDENTAL_TRIPPLE_SHARP:
                return "\uE265";
            case ACCIDENTAL_TRIPPLE_FLAT:
                return "\uE266";
            case TIME_SIGNATURE_1:
                return "\uE081";
            case TIME_SIGNATURE_2:
                return "\uE082";
            case TIME_SIGNATURE_3:
                return "\uE083";
            case TIME_SIGNATURE_4:
                return "\uE084";
            case TIME_SIGNATURE_5:
                return "\uE085";
            case TIME_SIGNATURE_6:
                return "\uE086";
            case TIME_SIGNATURE_7:
                return "\uE087";
            case TIME_SIGNATURE_8:
                return "\uE088";
            case TIME_SIGNATURE_9:
                return "\uE089";
        }
        return "";
    }

    /**
     * Maps a note value to the rest glyph of the same duration, from LARGE down to THIRTYSECOND. A
     * value with no case here returns null, which makes glyphString throw and glyphBounds fail, so
     * callers must check the result first.
     */
    public static Glyph restFor(NoteValue value) {
        switch (value) {
            case LARGE:
                return Glyph.REST_LARGE;
            case LONG:
                return Glyph.REST_LONG;
            case BREVE:
                return Glyph.REST_BREVE;
            case WHOLE:
                return Glyph.REST_WHOLE;
            case HALF:
                return Glyph.REST_HALF;
            case QUARTER:
                return Glyph.REST_QUARTER;
            case EIGHTH:
                return Glyph.REST_EIGHTH;
            case SIXTEENTH:
                return Glyph.REST_SIXTEENTH;
            case THIRTYSECOND:
                return Glyph.REST_THIRTYSECOND;
        }
        return null;
    }

    /**
     * Maps a single digit from 1 to 9 to its time-signature glyph; 0, negatives and multi-digit
     * numbers such as 12 return null, so a larger number has to be split into digits by the
     * caller.
     */
    public static Glyph timeSignatureFor(int n) {
        switch (n) {
            case 1:
                return Glyph.TIME_SIGNATURE_1;
            case 2:
                return Glyph.TIME_SIGNATURE_2;
            case 3:
                return Glyph.TIME_SIGNATURE_3;
            case 4:
                return Glyph.TIME_SIGNATURE_4;
            case 5:
                return Glyph.TIME_SIGNATURE_5;
            case 6:
                return Glyph.TIME_SIGNATURE_6;
            case 7:
                return Glyph.TIME_SIGNATURE_7;
            case 8:
                return Glyph.TIME_SIGNATURE_8;
            case 9:
                return Glyph.TIME_SIGNATURE_9;
        }
        return null;
    }

    /**
     * Loads the font from the app's assets on the first call and returns the cached object
     * afterwards, so the context matters only on that first call. If createFromAsset throws, the
     * field stays null and the next call tries again.
     */
    public static Typeface getTypeface(Context context) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Bravura.otf");
        return typeface;
    }
}
