/*
 * Lays out and draws one note: its head glyph, ledger lines above or below the staff, augmentation
 * dots, an accidental, and an optional stem with a flag. layout fills the transient positions and
 * bounds from the bar and style. layoutStem must run after it, because it reads headPosition and
 * extends bounds. draw reads everything both methods produced, and a containing ChordSymbol may
 * set xOffset between layout and draw to move the accidental.
 */
package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.MusicSymbols;
import com.calrilia.notationlib.NotationStyle;

import app.notation.builder.AccidentalSign;

import music.NoteDuration;
import music.NoteValue;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;

public class NoteSymbol extends TimedSymbol {

    public final Pitch noteData;
    /**
     * Position passed to Bar.getLineY; values above 5.5 or below 0.5 get ledger lines.
     */
    final float staffPosition;
    final AccidentalSign accidental;
    private boolean stemUp;

    private String headText;
    private String ledgerText;
    private String accidentalText;

    public transient PointF headPosition;
    private transient PointF[] dotPositions;
    private transient List ledgerPoints;
    private transient RectF ledgerBounds;
    public transient RectF stemRect;

    private MusicSymbols.Glyph flagGlyph;
    private boolean hasFlag;

    /**
     * Distance the accidental sits left of the head; zero means unset, and layout then uses one
     * stem width.
     */
    float xOffset;

    public NoteSymbol(Pitch noteData, float staffPosition, AccidentalSign accidental) {
        this.noteData = noteData;
        this.staffPosition = staffPosition;
        this.accidental = accidental;
    }

    /**
     * Breve, whole and half notes have their own heads; every other value uses the plain head.
     */
    private MusicSymbols.Glyph selectNoteHeadGlyph() {
        if (noteData.duration.noteValue == NoteValue.BREVE) {
            return MusicSymbols.Glyph.NOTE_HEAD_BREVE;
        } else if (noteData.duration.noteValue == NoteValue.WHOLE) {
            return MusicSymbols.Glyph.NOTE_HEAD_WHOLE;
        } else if (noteData.duration.noteValue == NoteValue.HALF) {
            return MusicSymbols.Glyph.NOTE_HEAD_HALF;
        }
        return MusicSymbols.Glyph.NOTE_HEAD;
    }

    /**
     * No accidental gives 0; a double flat sits an extra half stem width further left than other
     * signs.
     */
    private float getAccidentalOffset(NotationStyle style, AccidentalSign acc) {
        float offset = 0;

        if (acc != AccidentalSign.NONE) {
            offset = xOffset;
            if (acc == AccidentalSign.DOUBLE_FLAT) {
                offset += style.stemWidth * 0.5f;
            }
        }
        return offset;
    }

    @Override
    public void layout(Bar bar, NotationStyle style, float x) {
        // Rebuilt on each layout so repeated layouts do not pile up ledger points.
        ledgerPoints = new ArrayList<PointF>();

        headText = style.symbols.glyphString(selectNoteHeadGlyph());
        headPosition = new PointF(x, bar.getLineY(style, staffPosition));
        // Keeps any offset a chord has already set.
        if (xOffset == 0) {
            xOffset = style.stemWidth;
        }

        if (staffPosition > 5.5 || staffPosition < 0.5) {
            ledgerText = style.symbols.glyphString(MusicSymbols.Glyph.LEDGER_LINE);
            ledgerBounds = style.glyphBounds(MusicSymbols.Glyph.LEDGER_LINE);
        }
        RectF headBounds = style.glyphBoundsAt(selectNoteHeadGlyph(), headPosition);
        if (staffPosition > 5.5) {
            // One ledger line per whole position above 5, stepping up from the top line by the
            // bar's beam offset: staffPosition 7 gives 2 lines, one and two offsets above the top
            // line.
            int numLedgerLines = (int) Math.floor(staffPosition - 5);
            float yDistance = bar.getBeamOffset(style);
            float y2 = bar.getTopLineY(style);
            // Midpoint of the ledger glyph's left and right bounds; subtracting it from the head's
            // centre centres the line on the head.
            float ledgerLineWidth = (ledgerBounds.left + ledgerBounds.right) / 2;
            float posX = headPosition.x + headBounds.width() / 2 - ledgerLineWidth;

            for (int i = 1; i <= numLedgerLines; i++) {
                PointF headPos = new PointF(posX, y2 - i * yDistance);
                ledgerPoints.add(headPos);
            }
        }
        if (staffPosition < 0.5) {
            // Below the staff there is one extra line: staffPosition 0 gives 1 line and -1 gives
            // 2, each a further beam offset down from bar.getY().
            int numLedgerLines = (int) Math.floor(-staffPosition) + 1;
            float yDistance = bar.getBeamOffset(style);
            float y2 = bar.getY();
            float ledgerLineWidth = (ledgerBounds.left + ledgerBounds.right) / 2;
            float posX = headPosition.x + headBounds.width() / 2 - ledgerLineWidth;

            for (int i = 1; i <= numLedgerLines; i++) {
                PointF headPos = new PointF(posX, y2 + i * yDistance);
                ledgerPoints.add(headPos);
            }
        }
        // bounds and headBounds are now the same object, so later unions also change headBounds.
        bounds = headBounds;

        if (noteData.duration.dots > 0) {
            float dotsStartX = headPosition.x + headBounds.width() * 1.4f;
            // A whole-number staffPosition sits on a line, so the dots rise an eighth of a staff
            // space; 3.0 is raised and 3.5 is not. Dots start 1.4 head widths right of the head
            // and step 0.2 staff spaces apart.
            boolean onStaffLine = Math.round(staffPosition) == ((float) staffPosition);
            float y = onStaffLine ? headPosition.y - style.staffSpace / 8 : headPosition.y;
            dotPositions = new PointF[noteData.duration.dots];
            for (int i = 0; i < dotPositions.length; i++) {
                float dotOffset = style.staffSpace * 0.2f * i;
                dotPositions[i] = new PointF(dotsStartX + dotOffset, y);
                // Extends the box by the dot radius, ledgerLineWidth, which draw also uses.
                bounds.union(dotsStartX + dotOffset + style.ledgerLineWidth, y);
            }
        }
        if (accidental != AccidentalSign.NONE) {
            MusicSymbols.Glyph glyph = null;
            // The enclosing check excludes NONE; each listed sign maps to the matching accidental
            // glyph.
            switch (accidental) {
                case DOUBLE_FLAT:
                    glyph = MusicSymbols.Glyph.ACCIDENTAL_DOUBLE_FLAT;
                    break;
                case FLAT:
                    glyph = MusicSymbols.Glyph.ACCIDENTAL_FLAT;
                    break;
                case NATURAL:
                    glyph = MusicSymbols.Glyph.ACCIDENTAL_NATURAL;
                    break;
                case SHARP:
                    glyph = MusicSymbols.Glyph.ACCIDENTAL_SHARP;
                    break;
                case DOUBLE_SHARP:
                    glyph = MusicSymbols.Glyph.ACCIDENTAL_DOUBLE_SHARP;
                    break;
                case TRIPPLE_SHARP:
                    glyph = MusicSymbols.Glyph.ACCIDENTAL_TRIPPLE_SHARP;
                    break;
                case TRIPPLE_FLAT:
                    glyph = MusicSymbols.Glyph.ACCIDENTAL_TRIPPLE_FLAT;
                    break;
            }
            accidentalText = style.symbols.glyphString(glyph);
            // Placed left of the head using the current xOffset; draw recomputes the offset, so a
            // later change to xOffset moves the drawn glyph.
            RectF accidentalBounds = style.glyphBoundsAt(glyph, new PointF(headPosition.x - getAccidentalOffset(style, accidental), headPosition.y));
            bounds.union(accidentalBounds);
        }
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        // The paints belong to the shared style, so each note sets its color on all three before
        // drawing.
        style.textPaint.setColor(getColor(context));
        style.glyphPaint.setColor(getColor(context));
        style.stemPaint.setColor(getColor(context));

        canvas.drawText(headText, headPosition.x, headPosition.y, style.textPaint);
        for (Object aLedgerPoints : ledgerPoints) {
            PointF point = (PointF) aLedgerPoints;
            canvas.drawText(ledgerText, point.x, point.y, style.textPaint);
        }
        if (accidental != AccidentalSign.NONE) {
            canvas.drawText(accidentalText, headPosition.x - getAccidentalOffset(style, accidental), headPosition.y, style.textPaint);
        }
        if (stemRect != null) {
            canvas.drawRect(stemRect, style.glyphPaint);
            if (flagGlyph != null) {
                String flagText = style.symbols.glyphString(flagGlyph);
                // Each flag is drawn at the free end of its stem.
                if (stemUp) {
                    canvas.drawText(flagText, stemRect.left, stemRect.top, style.textPaint);
                } else {
                    canvas.drawText(flagText, stemRect.left, stemRect.bottom, style.textPaint);
                }
            }
        }
        if (dotPositions != null) {
            for (PointF dotPos : dotPositions) {
                canvas.drawCircle(dotPos.x, dotPos.y, style.ledgerLineWidth, style.stemPaint);
            }
        }
    }

    @Override
    public NoteDuration getDuration() {
        return noteData.duration;
    }

    /**
     * Must run after layout, since it reads headPosition and unions into bounds. It clears any
     * previous stem and flag first, so calling it again replaces them.
     */
    public void layoutStem(NotationStyle style, boolean up, float stemHeight, boolean hasFlag) {
        this.hasFlag = hasFlag;
        PointF stemAnchor;
        stemUp = up;
        stemAnchor = style.stemAnchorAt(headPosition, up);

        flagGlyph = null;
        stemRect = null;

        // Note values declared before HALF in NoteValue get neither a stem nor a flag.
        if (getDuration().noteValue.ordinal() < NoteValue.HALF.ordinal()) {
            return;  // No stem or flag.
        }
        // An up stem runs stemHeight upward with the anchor on its right edge; a down stem runs
        // downward with the anchor on its left edge; both are barlineWidth wide.
        if (up) {
            stemRect = new RectF(stemAnchor.x - style.barlineWidth, stemAnchor.y - stemHeight, stemAnchor.x, stemAnchor.y);
            // Only eighths, sixteenths and thirty-seconds with hasFlag get one, two or three
            // flags; other values keep flagGlyph null.
            if (hasFlag) {
                if (noteData.duration.noteValue == NoteValue.EIGHTH) {
                    flagGlyph = MusicSymbols.Glyph.FLAG_UP1;
                } else if (noteData.duration.noteValue == NoteValue.SIXTEENTH) {
                    flagGlyph = MusicSymbols.Glyph.FLAG_UP2;
                } else if (noteData.duration.noteValue == NoteValue.THIRTYSECOND) {
                    flagGlyph = MusicSymbols.Glyph.FLAG_UP3;
                }
            }
        } else {
            stemRect = new RectF(stemAnchor.x, stemAnchor.y, stemAnchor.x + style.barlineWidth, stemAnchor.y + stemHeight);
            if (hasFlag) {
                if (noteData.duration.noteValue == NoteValue.EIGHTH) {
                    flagGlyph = MusicSymbols.Glyph.FLAG_DOWN1;
                } else if (noteData.duration.noteValue == NoteValue.SIXTEENTH) {
                    flagGlyph = MusicSymbols.Glyph.FLAG_DOWN2;
                } else if (noteData.duration.noteValue == NoteValue.THIRTYSECOND) {
                    flagGlyph = MusicSymbols.Glyph.FLAG_DOWN3;
                }
            }
        }
        if (stemRect != null) {
            bounds.union(stemRect);
        }
    }
}
