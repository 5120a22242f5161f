/*
 * Places a text string with its baseline on the given staff position and draws it with the style's
 * text paint.
 */
package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.NotationStyle;

import java.io.Serializable;

public class TextSymbol extends NotationSymbol implements Serializable {
    private String text;
    private transient PointF position;
    private float staffPosition;

    public TextSymbol(float staffPosition, String text) {
        this.text = text;
        this.staffPosition = staffPosition;
    }

    @Override
    public void layout(Bar bar, NotationStyle style, float x) {
        // The baseline, not the top of the text, lands on the staff position.
        position = new PointF(x, bar.getLineY(style, staffPosition));
        Rect r = new Rect();
        style.textPaint.getTextBounds(text, 0, text.length(), r);
        // The measured text extends up from the baseline: a 30 by 12 measurement gives bounds from
        // x to x+30 and from y-12 to y.
        bounds = new RectF(x, position.y - r.height(), x + r.width(), position.y);
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        canvas.drawText(text, position.x, position.y, style.textPaint);
    }
}
