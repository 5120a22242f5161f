/*
 * Base for everything placed on a staff: layout fills bounds and positions first, then draw paints
 * from them. A null color falls back to the app's default notation color, read from resources at
 * draw time.
 */
package app.notation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Bar;
import com.calrilia.notationlib.NotationStyle;

import java.io.Serializable;

public abstract class NotationSymbol implements Serializable {
    /**
     * Transient, so it is not serialized; layout rebuilds it.
     */
    public transient RectF bounds;
    public float spacing;
    public float offset;
    private Integer color;

    public NotationSymbol() {
        bounds = new RectF(0, 0, 0, 0);
        color = null;
    }

    /**
     * Converts a length in staff spaces to the style's drawing units, e.g. 0.5 gives half of
     * style.staffSpace.
     */
    public static float scale(NotationStyle style, float value) {
        return style.staffSpace * value;
    }

    public static int getDefaultColor(Context context) {
        return ContextCompat.getColor(context, R.color.notation_default_color);
    }

    int getColor(Context context) {
        if (color == null) {
            return getDefaultColor(context);
        }
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public abstract void layout(Bar bar, NotationStyle style, float x);

    public abstract void draw(Context context, NotationStyle style, Canvas canvas);
}
