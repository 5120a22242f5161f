/*
 * Lays out one bar's symbols from left to right, groups runs of short notes into beam groups, then
 * draws the staff lines, the symbols and the beams. A caller sets top and then calls layout, which
 * fixes origin, bounds, width and the beam groups; draw and the line-position helpers read origin
 * and beams, so they need layout to have run first. Horizontal advance after each symbol depends
 * on its type and on the owning Staff's showBarlines setting and scale. Timed symbols get either a
 * fixed gap or one proportional to their duration.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import music.NoteValue;

import app.notation.BarlineElement;
import app.notation.KeySignatureElement;
import app.notation.NoteSymbol;
import app.notation.NotationSymbol;
import app.notation.TextSymbol;
import app.notation.TextSymbolElement;
import app.notation.TimeSignatureSymbol;
import app.notation.TimedSymbol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bar implements Serializable {

    public List elements = new ArrayList();
    private List<BeamGroup> beams;
    public final boolean singleLine;

    public transient PointF origin; // of first line

    public float top;
    public float width;
    /**
     * Covers every element's bounds and at least the staff's vertical span from top - staffSpace/2
     * to top + staffSpace/2.
     */
    public transient RectF bounds;

    public Bar(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void layout(Staff staff, NotationStyle settings, float left) {
        // origin is the left edge of first line
        origin = new PointF(left, top + settings.staffSpace / 2);

        // x is the running horizontal position
        float x = left + settings.stemGap;
        NotationSymbol prev;
        NotationSymbol note;

        float scale;
        // Start the vertical extent at the staff lines themselves, so an empty or flat bar still
        // covers them.
        float y0 = top - settings.staffSpace / 2;
        float y1 = top + settings.staffSpace / 2;
        // Minimum horizontal gap between neighbouring symbols when barlines are hidden.
        float spacer = settings.tieOffset / 2;

        for (int i = 0; i < elements.size(); i++) {
            note = (NotationSymbol) elements.get(i);

            prev = i > 0 ?
                    (NotationSymbol) elements.get(i - 1) :
                    null;

            // Each symbol advances x by its own leading spacing before it is placed, and by its
            // offset after.
            x += NotationSymbol.scale(settings, note.spacing);
            note.layout(this, settings, x);

            // without barlines, keep a minimum gap to the previous element
            if (!staff.settings.showBarlines && prev != null) {
                // The symbol is laid out a second time, shifted right by the overlap: with
                // prev.right 100, spacer 3 and note.left 101, x grows by 2 so the left edge lands
                // at 103.
                if (note.bounds.left < spacer + prev.bounds.right) {
                    x += spacer + prev.bounds.right - note.bounds.left;
                    note.layout(this, settings, x);
                }
            }

            x += NotationSymbol.scale(settings, note.offset);

            // The first matching branch wins, so TextSymbolElement is handled before the
            // TextSymbol case below; symbols matching no branch add nothing beyond spacing and
            // offset.
            if (note instanceof TimedSymbol) {
                x += noteWidth(staff, (TimedSymbol) note);
            } else if (note instanceof KeySignatureElement && ((KeySignatureElement) note).count > 0) {
                x += note.bounds.width() + settings.beamSpacing;
            } else if (note instanceof TextSymbolElement) {
                scale = settings.beamHeight;
                // A following key or time signature switches the gap from beamHeight to ledgerGap.
                if (i + 1 < elements.size() && (elements.get(i + 1) instanceof KeySignatureElement ||
                        elements.get(i + 1) instanceof TimeSignatureSymbol))
                    scale = settings.ledgerGap;
                x += scale + settings.dotOffset;
            } else if (note instanceof TimeSignatureSymbol) {
                scale = settings.flagOffset;
                // Before a key signature the gap is tieOffset instead of flagOffset.
                if (i + 1 < elements.size() && elements.get(i + 1) instanceof KeySignatureElement)
                    scale = settings.tieOffset;
                x += scale + note.bounds.width();
            } else if (note instanceof BarlineElement) {
                // add a space after a barline unless it is the last element
                x += note.bounds.width();
                if (i < elements.size() - 1) {
                    x += settings.tieOffset;
                }
            } else if (note instanceof TextSymbol) {
                scale = staff.settings.showBarlines ?
                        staff.settings.stemLength :
                        settings.tieOffset;
                x += scale + note.bounds.width();
            }
        }

        // Beam groups must exist before the bounds pass, since layoutBeams also lays out every
        // note's stem.
        layoutBeams(settings);

        // calculate actual bounds of music
        for (NotationSymbol n : (List<NotationSymbol>) elements) {
            if (n.bounds.top < y0) y0 = n.bounds.top;
            if (n.bounds.bottom > y1) y1 = n.bounds.bottom;
        }

        // Width runs from left to the last element's right edge, plus end padding unless it is a
        // barline, plus that element's offset; an empty bar gets one staffSpace.
        width = 0;
        if (elements.size() > 0) {
            note = (NotationSymbol) elements.get(elements.size() - 1);
            width = note.bounds.right - left;

            if (!(note instanceof BarlineElement)) {
                width += NotationSymbol.scale(settings, settings.noteScale);
            }

            width += NotationSymbol.scale(settings, note.offset);
        } else {
            width = settings.staffSpace;
        }

        bounds = new RectF(left, y0, left + width, y1);
    }

    // horizontal space after a timed symbol: fixed with barlines, otherwise proportional to its duration
    private float noteWidth(Staff staff, TimedSymbol n) {
        // Staff.layout sets scale to stemLength divided by the shortest duration, so the shortest
        // note gets exactly stemLength: with stemLength 20 and a shortest 1/16, scale is 320 and a
        // 1/4 note advances 80.
        float s = staff.settings.showBarlines ?
                staff.settings.stemLength :
                (n.getDuration().toFraction().floatValue() * staff.scale);

        return s;
    }

    /**
     * How one beam level is drawn at one note of a group.
     */
    enum BeamShape {
        NONE, LEFT_SHORT, RIGHT_SHORT, RIGHT_FULL
    }

    static class BeamLevel implements Serializable {
        BeamShape[] styles; // one per note of the group, at the same position
    }

    static class BeamGroup implements Serializable {
        /**
         * Slots 0 to 2 hold the eighth, sixteenth and thirty-second levels, in that order.
         */
        final BeamLevel[] levels = new BeamLevel[3];
        final List<NoteSymbol> notes;

        BeamGroup(List<NoteSymbol> notes) {
            // The list is copied, so the caller may clear its own list afterwards.
            this.notes = new ArrayList<NoteSymbol>(notes);
            NoteValue[] types = new NoteValue[]{
                    NoteValue.EIGHTH,
                    NoteValue.SIXTEENTH,
                    NoteValue.THIRTYSECOND};
            for (int iLevel = 0, t = 0; t < 3; t++) {
                NoteValue type = types[t];
                BeamLevel level = new BeamLevel();
                levels[iLevel++] = level;
                level.styles = new BeamShape[notes.size()];
                for (int i = 0; i < notes.size(); i++) {
                    NoteSymbol m = notes.get(i);
                    // Despite the names, mLeft is the next note and mRight the previous one.
                    NoteSymbol mLeft = i == notes.size() - 1 ?
                            null :
                            (NoteSymbol) notes.get(i + 1);
                    NoteSymbol mRight = i == 0 ?
                            null :
                            ((NoteSymbol) notes.get(i - 1));

                    level.styles[i] = BeamShape.NONE;

                    // Notes whose value ordinal is below this level's get no beam at this level.
                    if (m.getDuration().noteValue.ordinal() < type.ordinal())
                        continue;

                    // RIGHT_FULL joins this note to the next one; the last note has no next, so it
                    // never gets RIGHT_FULL, which keeps draw's lookup of the next note in range.
                    // For two sixteenths, levels 0 and 1 give the first note RIGHT_FULL and the
                    // second NONE, and level 2 is NONE for both.
                    if (mLeft != null &&
                            mLeft.getDuration().noteValue.ordinal() >= type.ordinal()) {
                        level.styles[i] = BeamShape.RIGHT_FULL;
                    } else if (i == 0) {
                        level.styles[i] = BeamShape.RIGHT_SHORT;
                    } else if (mRight != null &&
                            ((NoteSymbol) mRight).getDuration().noteValue.ordinal() < m.getDuration().noteValue.ordinal()) {
                        level.styles[i] = BeamShape.LEFT_SHORT;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the beam groups from scratch, then lays out each note's stem with or without a
     * flag.
     */
    private void layoutBeams(NotationStyle settings) {
        this.beams = new ArrayList<BeamGroup>();

        List<NoteSymbol> beamNotes = new ArrayList<>();

        // With showGlyphs off no groups are formed, so every short note keeps its flag.
        if(settings.showGlyphs) {
            // beam groups of two or more short notes; a single short note keeps its flag

            // group notes by beams. Potentially multiple groups in a single measure.
            for (int i = 0; i < this.elements.size(); i++) {
                NotationSymbol n = (NotationSymbol) this.elements.get(i);
                // Any non-note or a note with an ordinal below EIGHTH ends the current run; only
                // runs of two or more notes become groups.
                if (!(n instanceof NoteSymbol)) {
                    if (beamNotes.size() > 1)
                        this.beams.add(new BeamGroup(beamNotes));
                    beamNotes.clear();
                    continue;
                }

                NoteSymbol m = (NoteSymbol) n;
                if (m.getDuration().noteValue.ordinal() < NoteValue.EIGHTH.ordinal()) {
                    if (beamNotes.size() > 1)
                        this.beams.add(new BeamGroup(beamNotes));
                    beamNotes.clear();
                    continue;
                }

                beamNotes.add(m);

            }
            // Close a run still open at the end of the bar.
            if (beamNotes.size() > 1)
                this.beams.add(new BeamGroup(beamNotes));
            beamNotes.clear();
        }

        // layout stems
        for (int i = 0; i < this.elements.size(); i++) {
            NotationSymbol n = (NotationSymbol) this.elements.get(i);
            if (!(n instanceof NoteSymbol))
                continue;

            NoteSymbol m = (NoteSymbol) n;

            // A note gets a flag only if it is short and, by identity, is not in any beam group.
            boolean drawFlagIfShort = m.getDuration().noteValue.ordinal() >= NoteValue.EIGHTH.ordinal();
            for (BeamGroup g : beams) {
                for (NoteSymbol tmp : g.notes) {
                    if (tmp == m)
                        drawFlagIfShort = false;
                }
            }
            // Stem length is staffWidth, the same distance draw uses to place beams above the note
            // head.
            m.layoutStem(settings, true, settings.staffWidth, drawFlagIfShort);
        }
    }

    /**
     * draws the staff lines, the elements and the beams of this bar.
     */
    public void draw(Context context, NotationStyle settings, Canvas canvas) {

        int c = NotationSymbol.getDefaultColor(context);

        settings.thinLinePaint.setColor(c);
        settings.staffPaint.setColor(c);

        float y;

        if (singleLine) {
            // line in center
            y = getLineY(settings, 3);
            canvas.drawLine(origin.x, y,
                    origin.x + width, y,
                    settings.thinLinePaint);
        } else {
            // staff
            for (int i = 1; i <= 5; i++) {
                y = getLineY(settings, i);
                canvas.drawLine(origin.x, y,
                        origin.x + width, y,
                        settings.thinLinePaint
                );
            }
        }


        for (NotationSymbol n : (List<NotationSymbol>) elements) {
            n.draw(context, settings, canvas);
        }

        // Beams are drawn after the elements, so they paint over them.
        for (BeamGroup g : this.beams) {
            for (int iLine = 0; iLine < 3; iLine++) {
                BeamLevel g1 = g.levels[iLine];
                for (int iNote = 0; iNote < g.notes.size(); iNote++) {
                    NoteSymbol m = g.notes.get(iNote);
                    BeamShape s = g1.styles[iNote];
                    // Level 0 sits staffWidth above the head, at the stem end; each deeper level
                    // is 1.5 stroke widths further down.
                    float p0 = m.headPosition.y - settings.staffWidth + iLine * settings.staffPaint.getStrokeWidth() * 1.5f;
                    if (s == BeamShape.RIGHT_FULL) {
                        NoteSymbol m2 = g.notes.get(iNote + 1);
                        float x = m.stemRect.centerX();
                        float x2 = m2.stemRect.centerX();

                        canvas.drawLine(x, p0, x2, p0, settings.staffPaint);
                    } else if (s == BeamShape.RIGHT_SHORT) {
                        float x = m.stemRect.centerX();
                        // Short stubs are 0.3 staffSpace long, to the right of the stem for
                        // RIGHT_SHORT and to its left for LEFT_SHORT.
                        float len = settings.staffSpace * 0.3f;
                        canvas.drawLine(x, p0, x + len, p0, settings.staffPaint);
                    } else if (s == BeamShape.LEFT_SHORT) {
                        float x = m.stemRect.centerX() - settings.staffSpace * 0.3f;
                        float x2 = m.stemRect.centerX();
                        canvas.drawLine(x, p0, x2, p0, settings.staffPaint);
                    }
                }
            }
        }
    }


    public float getY() {
        return origin.y;
    }

    public float getBeamOffset(NotationStyle settings) {
        // A quarter of staffSpace, the same for every bar.
        return settings.staffSpace / 4;
    }

    /**
     * Scans from the end, so the last TextSymbolElement is returned; null if there is none.
     */
    public TextSymbolElement findLastSpacer() {
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (elements.get(i) instanceof TextSymbolElement) {
                return (TextSymbolElement) elements.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the last KeySignatureElement in the bar, or null.
     */
    public KeySignatureElement findLastStem() {
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (elements.get(i) instanceof KeySignatureElement) {
                return (KeySignatureElement) elements.get(i);
            }
        }
        return null;
    }

    public float getTopLineY(NotationStyle settings) {
        // get the y coordinate of the top staff line
        return origin.y - settings.staffSpace;
    }

    public float getLineY(NotationStyle settings, float line) {
        // get the y coordinate for a position on the staff
        // based on: origin.y, position on staff and staffSpace
        return origin.y - (line - 1) / 4 * settings.staffSpace;
    }
}
