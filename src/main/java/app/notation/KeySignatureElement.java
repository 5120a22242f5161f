/*
 * Lays out and draws a key signature: count sharp or flat glyphs placed at staff offsets chosen by
 * clef. For each glyph, layout takes an offset table (or the treble table shifted, for other
 * clefs) and turns the offset into a y through Bar.getLineY. It advances x by 0.3 staff spaces
 * between glyphs and builds bounds from the glyph box, and draw paints the glyph at each stored
 * point. positions is transient, so layout must run before draw, including after deserialization.
 */
package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.MusicSymbols.Glyph;
import com.calrilia.notationlib.NotationStyle;

import app.notation.builder.AccidentalSign;

import music.Clef;
import music.Degree;
import music.Pitch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeySignatureElement extends NotationSymbol implements Serializable {
    public int count;
    public AccidentalSign accidental;
    public Clef clef;
    private String accidentalSymbol;
    private float accidentalSpacing;
    private transient List positions;
    public static Degree[] sharpOrder = { Degree.F, Degree.C, Degree.G, Degree.D, Degree.A, Degree.E, Degree.B };
    public static Degree[] flatOrder = { Degree.B, Degree.E, Degree.A, Degree.D, Degree.G, Degree.C, Degree.F };

    // Staff positions of the successive accidentals, per clef
    public static float[] sharpOffsets = {5,3.5f,5.5f,4,2.5f,4.5f,3, 5 };
    /**
     * Each table has 8 entries, so count can range from 0 to 8.
     */
    public static float[] flatOffsets = {3,4.5f,2.5f,4,2,3.5f,1.5f, 3 };
    public static float[] sharpOffsetsAlto = {4,2.5f,4.5f,3,1.5f,3.5f,2, 4 };
    public static float[] flatOffsetsAlto = {2,3.5f,1.5f,3,1.0f,2.5f,.5f, 2 };
    public static float[] sharpOffsetsBass = {4.5f,3,5,3.5f,2,4,2.5f,4.5f };
    public static float[] flatOffsetsBass = {2.5f,4,2,3.5f,1.5f,3,1,2.5f };

    public KeySignatureElement(Clef clef, AccidentalSign accidental, int count) {
        super();
        this.count = count;
        this.accidental = accidental;
        this.clef = clef;
    }



    @Override
    public void layout(Bar bar, NotationStyle style, float startPos) {
        positions = new ArrayList();
        accidentalSymbol = style.symbols.glyphString(
                accidental == AccidentalSign.FLAT ? Glyph.ACCIDENTAL_FLAT : Glyph.ACCIDENTAL_SHARP);
        accidentalSpacing = style.staffSpace * 0.3f;
        RectF acD = style.glyphBounds(
                accidental == AccidentalSign.FLAT ? Glyph.ACCIDENTAL_FLAT : Glyph.ACCIDENTAL_SHARP);

        float[] baseOffsets = null;
        if (clef.equals(Clef.TREBLE)
                || clef.equals(Clef.TREBLE_8VA)
                || clef.equals(Clef.TREBLE_8VB)
                || clef.equals(Clef.TREBLE_15MA)
                || clef.equals(Clef.TREBLE_15MB)) {
            baseOffsets = accidental == AccidentalSign.FLAT ? flatOffsets : sharpOffsets;
        } else if (clef.equals(Clef.BASS)) {
            baseOffsets = accidental == AccidentalSign.FLAT ? flatOffsetsAlto : sharpOffsetsAlto;
        } else if (clef.equals(Clef.ALTO)) {
            baseOffsets = accidental == AccidentalSign.FLAT ? flatOffsetsBass : sharpOffsetsBass;
        } else {
            // Other clefs: the treble positions moved by the distance between the clef's letters
            // and the treble clef's (G4 on line 2), folded to the octave that stays near the staff.
            Pitch base = clef.getBasePitch();
            float shift = clef.getLine() - 2 + 0.5f * (32 - base.octave * 7 - base.note.ordinal());
            shift -= 3.5f * (float) Math.ceil((shift - 1) / 3.5f);
            // Cloned so the shift does not alter the shared static tables.
            baseOffsets = (accidental == AccidentalSign.FLAT ? flatOffsets : sharpOffsets).clone();
            for (int i = 0; i < baseOffsets.length; i++)
                baseOffsets[i] += shift;
        }


        float maxy = Float.MIN_VALUE;
        float miny = Float.MAX_VALUE;
        float maxx = startPos;
        // miny and maxy track the top and bottom of the glyph box across all glyphs.
        for (int i = 0; i < count; i++) {
            float y = bar.getLineY(style, baseOffsets[i]);
            positions.add(new PointF(maxx, y));
            if (maxy < y + acD.bottom) {
                maxy = y + acD.bottom;
            }
            if (miny > y + acD.top) {
                miny = y + acD.top;
            }
            // No spacing is added after the last glyph. With count 3 and spacing s, glyphs sit at
            // startPos, +s and +2s, and the right edge is startPos + 2s plus the glyph's right.
            maxx += i == count -1 ? 0 : accidentalSpacing;
        }
        if (count == 0) {
            bounds = new RectF(startPos, bar.getLineY(style, 3), startPos, bar.getLineY(style, 3));
        } else {
            bounds = new RectF(startPos, miny, maxx + acD.right, maxy);
        }
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        Iterator it = positions.iterator();
        while(it.hasNext()) {
            PointF p = (PointF)it.next();
            canvas.drawText(accidentalSymbol, p.x, p.y, style.textPaint);
        }
    }
}
