package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.NotationStyle;

import music.NoteDuration;

public class SpacerElement extends TimedSymbol {
    private NoteDuration spec;
    /**
     * Transient, so it is null after deserialization until layout runs again.
     */
    private transient PointF position;

    public SpacerElement(NoteDuration spec) {
        this.spec = spec;
    }

    @Override
    public void layout(Bar bar, NotationStyle style, float startPos) {
        position = new PointF(startPos, bar.getLineY(style, 3));
        // The bounds are an empty rectangle at the position; the spacer takes no drawn space
        bounds = new RectF(position.x, position.y, position.x, position.y);
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {

    }

    @Override
    public NoteDuration getDuration() {
        return spec;
    }
}
