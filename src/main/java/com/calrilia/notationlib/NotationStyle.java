/*
 * Holds drawing metrics and Paint objects for notation, derived from one staff-space value and a
 * thickness factor. The constructor builds the paints; each setter then reruns updateMetrics,
 * which writes sizes into fields and into several paints, so the paints must exist first. Paints
 * are transient, so after deserialization initPaints has to run again before drawing.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

/** Metrics and Paint objects for drawing notation. Sizes are
 * derived from a single staff space value so the renderer scales
 * uniformly. */
public class NotationStyle implements Serializable {
    public transient MusicSymbols symbols;

    /**
     * Assign through setStaffSpace; writing the field directly leaves every derived metric and
     * paint width at its old value.
     */
    public float staffSpace;
    /**
     * Multiplies stem length, beam height, beam spacing, flag offset and tie offset; the other
     * metrics depend on staffSpace alone.
     */
    private float thicknessFactor = 1.5f;
    public boolean showGlyphs = true;
    float staffWidth;

    // Derived metrics — populated by updateMetrics().
    float stemLength;
    public float stemWidth;
    float stemGap;
    float beamHeight;
    float beamSpacing;
    float beamWidth;
    float ledgerGap;
    public float ledgerLineWidth;
    float flagOffset;
    float dotOffset;
    float tieOffset;
    private float tieStrokeWidth;
    public float noteScale = 0.6f;
    public float barlineWidth;
    public boolean showBarlines;
    public float thinLineWidth;
    
    // Paints.
    public transient Paint textPaint;
    public transient Paint glyphPaint;
    transient Paint staffPaint;
    public transient Paint stemPaint;
    public transient Paint barlinePaint;
    transient Paint thinLinePaint;
    transient Paint tiePaint;
    private transient Paint outlinePaint;

    public NotationStyle(Context context){
        initPaints(context);
    }

    /**
     * With staffSpace 20 and factor 1.5 this gives stemLength 30, beamHeight and beamSpacing 18,
     * flagOffset 15, tieOffset 9, staffWidth 16, a staff stroke of 2.4 and a text size of 20. The
     * one-pixel floors keep thin lines visible at small sizes, for example barlineWidth becomes 1
     * rather than 0.6.
     */
    private void updateMetrics() {
        stemLength = staffSpace * thicknessFactor;
        stemWidth = staffSpace * 0.30f;
        stemGap = staffSpace * 0.20f;
        beamHeight = staffSpace * thicknessFactor * 0.60f;
        beamSpacing = 0.60f * (staffSpace * thicknessFactor);
        beamWidth = staffSpace * 1.20f;
        ledgerGap = staffSpace * 0.10f;
        ledgerLineWidth = Math.max(1f, staffSpace * 0.05f);   // at least one pixel
        flagOffset = staffSpace * 0.50f * thicknessFactor;
        dotOffset = staffSpace * 0.65f;
        tieOffset = staffSpace * thicknessFactor * 0.30f;
        tieStrokeWidth = staffSpace * 0.10f;
        barlineWidth = Math.max(1f, staffSpace * 0.03f);
        thinLineWidth = Math.max(1f, staffSpace * 0.03f);
        thinLinePaint.setStrokeWidth(Math.max(1f, staffSpace * 0.03f));
        staffWidth = staffSpace * 4f / 5f;             // 80% of staff space
        staffPaint.setStrokeWidth(staffSpace * 0.12f);
        textPaint.setTextSize(staffSpace);
        tiePaint.setStrokeWidth(tieStrokeWidth);
    }

    /**
     * Scales the table entries by a quarter staff space into a rectangle around the drawing
     * origin. With staffSpace 20, NOTE_HEAD gives left 0, top -2.5, right 5.9 and bottom 2.5. The
     * glyph needs entries in both tables, because a missing one makes get return null.
     */
    public RectF glyphBounds(MusicSymbols.Glyph glyph){

        float scale = staffSpace / 4f;
        PointF bbox = MusicSymbols.bounds.get(glyph);
        PointF anchor = MusicSymbols.anchors.get(glyph);
        float w = bbox.x * scale;
        float h = bbox.y * scale;
        float ax = anchor.x * scale;
        float ay = anchor.y * scale;
        return new RectF(ax, -h, w, -ay);
    }

    /**
     * glyphBounds builds a new rectangle on each call, so offsetting it here changes no shared
     * state.
     */
    public RectF glyphBoundsAt(MusicSymbols.Glyph glyph, PointF position) {
        RectF bounds = glyphBounds(glyph);
        bounds.offset(position.x, position.y);
        return bounds;
    }
    /** Stem attachment point for a notehead drawn at the given position. */
    public PointF stemAnchorAt(PointF position, boolean isUp) {
        PointF r=stemOffset(isUp);
        r.offset(position.x,position.y);
        return r;
    }

    /** Stem attachment point relative to the notehead's origin. */
    public PointF stemOffset(boolean isUp){
        float scale = staffSpace / 4f;
        float x,y;
        if (isUp) {
            x = 1.180f; y = 0.168f;
        } else {
            x = 0.0f;   y = -0.168f;
        }

        return new PointF(x*scale,-(y*scale));
    }

    /**
     * Stroke widths and the text size that scale with staffSpace are not set here; updateMetrics
     * fills them in on the next setStaffSpace or setThicknessFactor call.
     */
    public void initPaints(Context context) {
        symbols = new MusicSymbols();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(MusicSymbols.getTypeface(context));

        glyphPaint = new Paint();
        glyphPaint.setAntiAlias(true);
        glyphPaint.setColor(0xFF_000000);
        glyphPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glyphPaint.setStrokeWidth(1f);

        staffPaint = new Paint();
        staffPaint.setAntiAlias(true);
        staffPaint.setColor(0xFF_000000);

        stemPaint = new Paint();
        stemPaint.setAntiAlias(true);
        stemPaint.setColor(0xFF_000000);
        stemPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        stemPaint.setStrokeWidth(1f);

        barlinePaint = new Paint();
        barlinePaint.setAntiAlias(true);
        barlinePaint.setColor(0xFF_000000);
        barlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barlinePaint.setStrokeWidth(1f);

        thinLinePaint = new Paint();
        thinLinePaint.setAntiAlias(true);
        thinLinePaint.setColor(0xFF_000000);
        thinLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        tiePaint = new Paint();
        tiePaint.setAntiAlias(true);
        tiePaint.setStyle(Paint.Style.STROKE);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xFF_FF0000);
    }

    public void setStaffSpace(float px) {
        staffSpace = px;
        updateMetrics();
    }

    public void setThicknessFactor(float v) {
        thicknessFactor = v;
        updateMetrics();
    }
}
