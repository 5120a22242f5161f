/*
 * Draws a meter as two stacked numeral glyphs, the numerator above the denominator, each looked up
 * through MusicSymbols.timeSignatureFor. layout records the baseline position and a fixed bounding
 * box, and draw reads that position.
 */
package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.MusicSymbols;
import com.calrilia.notationlib.NotationStyle;

import music.Meter;

import java.io.Serializable;

public class TimeSignatureSymbol extends NotationSymbol implements Serializable {
    private Meter timeSignature;
    private transient PointF position;

    public TimeSignatureSymbol(Meter timeSignature) {
        position = new PointF(0, 0);
        this.timeSignature = timeSignature;
    }

    @Override
    public void layout(Bar bar, NotationStyle style, float x) {
        // The denominator baseline is on line 2; the numerator is drawn two staff spaces higher.
        position = new PointF(x, bar.getLineY(style, 2));
        float width = scale(style, 0.5f);
        bounds = new RectF(position.x, bar.getLineY(style, 5), position.x + width, bar.getLineY(style, 1));
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        // Only the text paint is colored, since both numbers are drawn with it.
        style.textPaint.setColor(getColor(context));
        String timeSigText1 = style.symbols.glyphString(MusicSymbols.timeSignatureFor(timeSignature.numerator));
        String timeSigText2 = style.symbols.glyphString(MusicSymbols.timeSignatureFor(timeSignature.denominator));
        canvas.drawText(timeSigText1, position.x, position.y - style.staffSpace * 2, style.textPaint);
        canvas.drawText(timeSigText2, position.x, position.y, style.textPaint);
    }

    @Override
    public String toString() {
        // Describes the symbol by its meter's own text.
        return timeSignature.toString();
    }
}
