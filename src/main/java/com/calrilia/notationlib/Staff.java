/*
 * Holds a vertical stack of bars that share one horizontal scale, lays them out centred on a given
 * y, gives them a common width and draws them joined by vertical lines. layout derives the scale
 * from the shortest duration across all bars, then positions and lays out each bar, so it must run
 * before draw or handleTap. Tap regions are built from two symbols' edges and the staff's vertical
 * bounds. They are transient and come back empty after deserialization.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import music.NoteDuration;

import app.math.Multiplier;

import app.notation.NotationSymbol;
import app.notation.TimedSymbol;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Staff implements Serializable {
    public List bars = new ArrayList();
    public float scale;
    float left;
    /**
     * Kept in insertion order; handleTap checks them in that order.
     */
    transient List<Hotspot> hotspots = new ArrayList<>();
    /**
     * Union of all bar bounds, set by layout; null if there are no bars.
     */
    transient RectF bounds;
    public NotationStyle settings;

    public void addHotspot(NotationSymbol m1, NotationSymbol m2, boolean m1Left, boolean m2Right, View.OnClickListener listener) {
        hotspots.add(new Hotspot(m1, m2, m1Left, m2Right, listener));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Field initializers do not run on deserialization, so the transient list would otherwise
        // be null.
        hotspots = new ArrayList<>();
    }

    private class Hotspot {
        final boolean firstLeft, secondRight;
        final NotationSymbol first, second;
        final View.OnClickListener listener;

        Hotspot(NotationSymbol first, NotationSymbol second, boolean firstLeft, boolean secondRight, View.OnClickListener listener) {
            this.first = first;
            this.second = second;
            this.firstLeft = firstLeft;
            this.secondRight = secondRight;
            this.listener = listener;
        }

        /**
         * Horizontal edges come from the two symbols, picked by the flags, and the vertical extent
         * from the staff's bounds, which are set only by layout.
         */
        RectF getBounds() {
            float x0 = this.firstLeft ?
                    first.bounds.left :
                    first.bounds.right;
            float x1 = this.secondRight ?
                    second.bounds.right :
                    second.bounds.left;

            return new RectF(x0, bounds.top, x1, bounds.bottom);
        }
    }

    public Staff(NotationStyle settings, int barCount) {
        this(settings, barCount, false);
    }

    public Staff(NotationStyle settings, int barCount, boolean singleLine) {
        this.settings = settings;
        for (int i = 0; i < barCount; i++) {
            this.bars.add(new Bar(singleLine));
        }
    }

    public void addElement(NotationSymbol n) {
        // Always adds to the first bar.
        addElementAt(n, 0);
    }

    public void addElementAt(NotationSymbol n, int iBar) {
        ((Bar) this.bars.get(iBar)).elements.add(n);
    }

    public void layout(float left, float top) {
        this.left = left;

        // get scale from the shortest duration
        Multiplier max = null;
        for (Bar b : (List<Bar>) this.bars) {
            for (NotationSymbol m : (List<NotationSymbol>) b.elements) {
                if (!(m instanceof TimedSymbol))
                    continue;

                NoteDuration d = ((TimedSymbol)m).getDuration();
                if (max == null) {
                    max = d.toFraction();
                } else if (max.floatValue() > d.toFraction().floatValue()) {
                    max = d.toFraction();
                }
            }
        }

        // no timed symbols: keep the base spacing
        this.scale = settings.stemLength;
        if (max != null) {
            this.scale = (settings.stemLength / max.floatValue());
        }

        float y = top;
        // Centres the stack on top: with 2 bars, staffSpace 40, beamWidth 10 and top 100, y
        // becomes 100 - 45 + 20 = 75, so the bar tops are 75 and 125, symmetric about 100.
        y -= (this.bars.size() * settings.staffSpace +
                ((this.bars.size() - 1) * settings.beamWidth)) / 2;
        y += settings.staffSpace / 2;

        for (int i = 0; i < this.bars.size(); i++) {
            Bar b = (Bar) this.bars.get(i);
            // Each bar's top is the middle of its staff, and consecutive bars are staffSpace +
            // beamWidth apart.
            b.top = y + i*(settings.beamWidth + settings.staffSpace);
            b.layout(this, settings, left);
        }

        // arrange bars so they're all the same width
        if (this.bars.size() > 1) {
            // Float.MIN_VALUE is the smallest positive float, so any real width replaces it.
            float m = Float.MIN_VALUE;
            for (Bar b : (List<Bar>) this.bars) {
                if (m < b.bounds.width())
                    m = b.bounds.width();
            }
            for (Bar b : (List<Bar>) this.bars) {
                // Only bounds and width are widened; element positions stay where Bar.layout put
                // them.
                b.bounds = new RectF(b.bounds.left, b.bounds.top,
                        b.bounds.left + m, b.bounds.bottom);
                b.width = m;
            }
        }

        this.bounds = null;
        for (Bar b : (List<Bar>) this.bars) {
            if (this.bounds == null) {
                this.bounds = new RectF(b.bounds);
            } else {
                this.bounds.union(b.bounds);
            }
        }
    }

    public void draw(Context context, Canvas canvas) {
        Bar b;
        for (int i = 0; i < bars.size(); i++) {
            b = (Bar) bars.get(i);
            b.draw(context, settings, canvas);
        }

        // draw bar lines
        if (bars.size() > 1) {

            int c = NotationSymbol.getDefaultColor(context);
            settings.tiePaint.setColor(c);

            Bar start = (Bar) bars.get(0);
            Bar end = (Bar) bars.get(bars.size() - 1);
            canvas.drawLine(
                    left,
                    start.top - settings.staffSpace / 2,
                    left,
                    end.top + settings.staffSpace / 2,
                    settings.tiePaint);

            float x = start.bounds.right;
            canvas.drawLine(
                    x,
                    start.top - settings.staffSpace / 2,
                    x,
                    end.top + settings.staffSpace / 2,
                    settings.tiePaint);
        }
    }

    RectF handleTap(float x, float y) {
        for (Hotspot hs : this.hotspots) {
            RectF b = hs.getBounds();
            if (b.contains(x, y)) {
                // The first matching hotspot fires its listener with a null View; its rectangle is
                // returned, or null when no hotspot contains the point.
                hs.listener.onClick(null);
                return b;
            }
        }
        return null;
    }
}
