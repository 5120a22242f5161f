/*
 * Builds a chord from parallel lists of pitches, staff positions and accidentals, with one
 * NoteSymbol per entry, and keeps the notes sorted by ascending staff position. Layout runs
 * NoteSymbol.layout on each note and shifts adjacent notes sideways. It then sets each note's
 * xOffset so that accidentals on close notes fall into separate columns. The chord's bounds are
 * the union of its notes' bounds, and drawing, color and duration are all passed on to the member
 * notes.
 */
package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.MusicSymbols;
import com.calrilia.notationlib.NotationStyle;

import app.notation.builder.AccidentalSign;

import music.NoteDuration;
import music.Pitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChordSymbol extends TimedSymbol {
    /**
     * Holds NoteSymbol objects, kept in ascending staffPosition order after construction; layout
     * relies on that order.
     */
    final public List notes;

    public ChordSymbol(List notes, List staffPositions, List accidentals, Integer[] colors) {
        this.notes = new ArrayList<NoteSymbol>();

        // The loop runs over staffPositions, so notes and accidentals need at least that many
        // entries.
        for (int i = 0; i < staffPositions.size(); i++) {
            NoteSymbol note = new NoteSymbol((Pitch) notes.get(i), ((Float) staffPositions.get(i)).floatValue(), (AccidentalSign) accidentals.get(i));
            this.notes.add(note);
        }

        // Colors are applied before the sort, so colors[i] follows the i-th input note. A
        // one-element array colors the whole chord; otherwise one entry per note is read.
        if (colors != null) {
            if (colors.length == 1) {
                setColor(colors[0]);
            } else {
                for (int i = 0; i < this.notes.size(); i++) {
                    ((NoteSymbol) this.notes.get(i)).setColor(colors[i]);
                }
            }
        }

        Collections.sort(this.notes, new Comparator<NoteSymbol>() {
            public int compare(NoteSymbol o1, NoteSymbol o2) {
                float x1 = ((NoteSymbol) o1).staffPosition;
                float x2 = ((NoteSymbol) o2).staffPosition;
                int sign = 0;
                if (x1 == x2) {
                    sign = 0;
                } else if (x1 > x2) {
                    sign = 1;
                } else {
                    sign = -1;
                }

                return sign;
            }
        });
    }

    /**
     * True when pos lies within 2.5 staff positions of any entry; an empty list gives false.
     */
    private boolean isNearAny(List<Float> posList, float pos) {
        for (float existingPos : posList) {
            float delta = (float) Math.abs(pos - existingPos);
            if (delta < 2.5f) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void layout(Bar bar, NotationStyle style, float x) {
        if (notes.size() == 0) {
            float y = bar.getLineY(style, 3);
            bounds = new RectF(x, y, x, y);
            return;
        }
        float xOffset = style.glyphBounds(MusicSymbols.Glyph.NOTE_HEAD_WHOLE).width() * 3 / 4;
        boolean lastWasOffset = false;
        float maxX = Float.MIN_VALUE;
        float maxY = Float.MIN_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float accidentalWidth = style.glyphBounds(MusicSymbols.Glyph.ACCIDENTAL_SHARP).width();
        for (int i = 0; i < notes.size(); i++) {
            NoteSymbol note = (NoteSymbol) notes.get(i);

            float xPos;
            // A note 0.5 or less above the previous one is shifted right by three quarters of a
            // whole-note head, but never two in a row: positions 2.0, 2.5 and 3.0 land at x, x
            // plus the offset, then x.
            if (i > 0 && !lastWasOffset && note.staffPosition - ((NoteSymbol) notes.get(i - 1)).staffPosition <= 0.5) {
                xPos = x + xOffset;
                lastWasOffset = true;
            } else {
                xPos = x;
                lastWasOffset = false;
            }
            note.layout(bar, style, xPos);

            if (note.bounds.left < minX) {
                minX = note.bounds.left;
            }
            if (note.bounds.top < minY) {
                minY = note.bounds.top;
            }
            if (note.bounds.right > maxX) {
                maxX = note.bounds.right;
            }
            if (note.bounds.bottom > maxY) {
                maxY = note.bounds.bottom;
            }
        }
        // Accidentals are assigned from the highest note down. Each goes in the rightmost column
        // unless an accidental there is within 2.5 positions, then in the second column, otherwise
        // in an untracked third column. For accidentals at 4.0 and 2.0, 4.0 takes column 0, and
        // 2.0, only 2.0 away, takes column 1.
        List<Float> rightColumn = new ArrayList();
        List<Float> secondColumn = new ArrayList();
        for (int i = notes.size() - 1; i >= 0; i--) {
            NoteSymbol note = (NoteSymbol) notes.get(i);
            int accidentalOffset = 0;
            // Starts from the head's distance to the chord's x plus one stem width, so a shifted
            // head also moves its accidental; each column adds one sharp-glyph width.
            float xOffset2 = note.headPosition.x - x + style.stemWidth;
            if (note.accidental != AccidentalSign.NONE) {
                if (isNearAny(rightColumn, note.staffPosition)) {
                    if (isNearAny(secondColumn, note.staffPosition)) {
                        accidentalOffset = 2;
                    } else {
                        secondColumn.add(note.staffPosition);
                        accidentalOffset = 1;
                    }
                } else {
                    accidentalOffset = 0;
                    rightColumn.add(note.staffPosition);
                }
                xOffset2 += accidentalOffset * accidentalWidth;
            }
            // Written after the note's own layout, so it replaces the default NoteSymbol.layout
            // chose and governs where draw puts the accidental.
            note.xOffset = xOffset2;

        }
        bounds = new RectF(minX, minY, maxX, maxY);
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        for (Object note : notes) {
            ((NoteSymbol) note).draw(context, style, canvas);
        }
    }

    @Override
    public void setColor(Integer color) {
        super.setColor(color);
        for (Object note : notes) {
            ((NoteSymbol) note).setColor(color);
        }
    }

    @Override
    public NoteDuration getDuration() {
        // Returns the duration of the lowest note after sorting; the chord needs at least one note
        // here.
        return ((NoteSymbol) notes.get(0)).noteData.duration;
    }
}
