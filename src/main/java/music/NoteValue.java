/*
 * Enumerates note values from the longest, eight whole notes, down to a thirty-second. Each value
 * maps to a one-letter code, a length relative to a whole note, a string resource and a lowercase
 * debug name. fromCode and toCode are inverses over the nine letters, and NoteDuration builds on
 * these mappings to add dots.
 */
package music;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import app.math.Multiplier;

/**
 * Declaration order matters because NoteDuration.hashCode, and through it Pitch.hashCode, use
 * ordinal(), so reordering the constants changes those hash values.
 */
public enum NoteValue {
    LARGE,
    LONG,
    BREVE,
    WHOLE,
    HALF,
    QUARTER,
    EIGHTH,
    SIXTEENTH,
    THIRTYSECOND;

    /**
     * Matching is exact and case-sensitive on the whole string, so "Q" or "qq" return null rather
     * than throwing; NoteDuration.fromCode passes a single character.
     */
    public static NoteValue fromCode(String s) {
        switch (s) {
            case "a":
                return LARGE;
            case "l":
                return LONG;
            case "b":
                return BREVE;
            case "w":
                return WHOLE;
            case "h":
                return HALF;
            case "q":
                return QUARTER;
            case "e":
                return EIGHTH;
            case "s":
                return SIXTEENTH;
            case "t":
                return THIRTYSECOND;
            default:
                return null;
        }
    }

    /**
     * Each step up doubles the length, with the whole note as 1/1, so BREVE is 2/1 and EIGHTH is
     * 1/8. The default branch is never reached because every constant has a case; it only gives
     * the method a return on every path, as the compiler requires.
     */
    public Multiplier toFraction() {
        switch (this) {
            case LARGE:
                return new Multiplier(8, 1);
            case LONG:
                return new Multiplier(4, 1);
            case BREVE:
                return new Multiplier(2, 1);
            case WHOLE:
                return new Multiplier(1, 1);
            case HALF:
                return new Multiplier(1, 2);
            case QUARTER:
                return new Multiplier(1, 4);
            case EIGHTH:
                return new Multiplier(1, 8);
            case SIXTEENTH:
                return new Multiplier(1, 16);
            case THIRTYSECOND:
                return new Multiplier(1, 32);
            default:
                return null;
        }
    }

    /**
     * Inverse of fromCode: a value passed through toCode and then fromCode returns the same
     * constant.
     */
    public String toCode() {
        switch (this) {
            case LARGE:
                return "a";
            case LONG:
                return "l";
            case BREVE:
                return "b";
            case WHOLE:
                return "w";
            case HALF:
                return "h";
            case QUARTER:
                return "q";
            case EIGHTH:
                return "e";
            case SIXTEENTH:
                return "s";
            case THIRTYSECOND:
                return "t";
            default:
                return null;
        }
    }

    /**
     * Picks the string resource for this constant and resolves it through the context's resources,
     * so the text follows the current configuration.
     */
    public String getDisplayName(Context context) {
        int resourceID = 0;
        switch (this) {
            case LARGE:
                resourceID = R.string.note_duration_large;
                break;
            case LONG:
                resourceID = R.string.note_duration_long;
                break;
            case BREVE:
                resourceID = R.string.note_duration_breve;
                break;
            case WHOLE:
                resourceID = R.string.note_duration_whole;
                break;
            case HALF:
                resourceID = R.string.note_duration_half;
                break;
            case QUARTER:
                resourceID = R.string.note_duration_quarter;
                break;
            case EIGHTH:
                resourceID = R.string.note_duration_eight;
                break;
            case SIXTEENTH:
                resourceID = R.string.note_duration_sixteenth;
                break;
            case THIRTYSECOND:
                resourceID = R.string.note_duration_thirtysecond;
                break;
            default:
                break;
        }

        return context.getResources().getString(resourceID);
    }

    /**
     * Debug names used by NoteDuration.toString; localized text comes from getDisplayName instead.
     */
    @Override
    public String toString() {
        switch (this) {
            case LARGE:
                return "large";
            case LONG:
                return "long";
            case BREVE:
                return "breve";
            case WHOLE:
                return "whole";
            case HALF:
                return "half";
            case QUARTER:
                return "quarter";
            case EIGHTH:
                return "eight";
            case SIXTEENTH:
                return "sixteenth";
            case THIRTYSECOND:
                return "thirtysecond";
            default:
                return null;
        }
    }
}
