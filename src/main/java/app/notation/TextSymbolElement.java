/*
 * Draws a clef glyph. The constructor maps the Clef's letter to a ClefSign and picks the glyph for
 * that sign and the octave shift. layout turns the glyph into text placed at the clef's staff
 * line, with bounds from the style, and draw paints it in the element's color.
 */
package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.MusicSymbols;
import com.calrilia.notationlib.MusicSymbols.Glyph;
import com.calrilia.notationlib.NotationStyle;

import app.notation.builder.ClefSign;

import music.Clef;

import java.io.Serializable;

public class TextSymbolElement extends NotationSymbol implements Serializable {
    public final Clef symbolSpec;
    public final float offset2;
    public final ClefSign clef;
    private final Glyph symbolType;
    private String text = "";
    /**
     * Java serialization does not rerun this initializer, so after deserialization it is null and
     * text keeps its saved value until layout runs.
     */
    private transient PointF textPosition = new PointF(0f,0f);

    public TextSymbolElement(Clef symbolSpec) {
        this.symbolSpec = symbolSpec;
        this.offset2 = symbolSpec.getLine();
        this.clef = toClef(symbolSpec.getLetter());
        symbolType = MusicSymbols.clefFor(clef, symbolSpec.getOctaveShift());
    }

    public static ClefSign toClef(Clef.ClefLetter clef) {
        switch(clef) {
            case G:
                return ClefSign.G;
            case F:
                return ClefSign.F;
            case C:
                return ClefSign.C;
            // Letters other than G, F and C map to null.
            default:
                return null;
        }
    }

    @Override
    public void layout(Bar bar, NotationStyle style, float startPos) {
        text = style.symbols.glyphString(symbolType);
        textPosition = new PointF(startPos, bar.getLineY(style, offset2));
        bounds = style.glyphBoundsAt(symbolType, textPosition);
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        style.textPaint.setColor(getColor(context));
        canvas.drawText(text, textPosition.x, textPosition.y, style.textPaint);
    }

    @Override
    public String toString() {
        return clef.name() + "[" + offset2 + "]";
    }
}
