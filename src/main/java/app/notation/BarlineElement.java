package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.NotationStyle;

import java.io.Serializable;

public class BarlineElement extends NotationSymbol implements Serializable {
    private transient PointF position = new PointF(0f,0f);

    public BarlineElement() {
    }


    @Override
    public void layout(Bar bar, NotationStyle style, float startPos) {
        position = new PointF(startPos, bar.getLineY(style, 1));
        bounds = new RectF(position.x, bar.getLineY(style, 5), position.x + style.thinLineWidth, position.y);
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        // The color is set on the style's shared paint each time before drawing.
        style.barlinePaint.setColor(getColor(context));
        canvas.drawRect(bounds, style.barlinePaint);
    }

    @Override
    public String toString() {
        return "bar";
    }
}
