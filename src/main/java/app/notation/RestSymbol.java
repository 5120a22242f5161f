package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.MusicSymbols;
import com.calrilia.notationlib.NotationStyle;

import music.NoteDuration;
import music.TiedNote;

public class RestSymbol extends TimedSymbol {
    private final TiedNote restEvent;
    private MusicSymbols.Glyph glyph;
    private String text;
    private transient PointF headPosition;
    private transient PointF[] dotPositions;

    public RestSymbol(TiedNote restEvent) {
        this.restEvent = restEvent;
        glyph = MusicSymbols.restFor(restEvent.duration.noteValue);
    }

    @Override
    public void layout(Bar bar, NotationStyle style, float x) {
        text = style.symbols.glyphString(glyph);
        headPosition = new PointF(x, bar.getLineY(style, 3.0f));
        RectF headBounds = style.glyphBoundsAt(glyph, headPosition);
        bounds = headBounds;

        if (restEvent.duration.dots > 0) {
            float dotsStartX = headPosition.x + headBounds.width() * 1.4f;
            // Unlike a note's dots, a rest's dots always rise an eighth of a staff space. They
            // start 1.4 glyph widths right of the rest and step 0.2 staff spaces apart.
            float y = headPosition.y - style.staffSpace / 8;
            dotPositions = new PointF[restEvent.duration.dots];
            for (int i = 0; i < dotPositions.length; i++) {
                float dotOffset = style.staffSpace * 0.2f * i;
                dotPositions[i] = new PointF(dotsStartX + dotOffset, y);
                // Widens bounds by the dot radius that draw uses.
                bounds.union(dotsStartX + dotOffset + style.ledgerLineWidth, y);
            }
        }
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        // The paints belong to the shared style, so the color is set on both before drawing.
        style.textPaint.setColor(getColor(context));
        style.stemPaint.setColor(getColor(context));
        canvas.drawText(text, headPosition.x, headPosition.y, style.textPaint);
        if (dotPositions != null) {
            for (PointF dotPos : dotPositions) {
                canvas.drawCircle(dotPos.x, dotPos.y, style.ledgerLineWidth, style.stemPaint);
            }
        }
    }

    @Override
    public NoteDuration getDuration() {
        return restEvent.duration;
    }
}
