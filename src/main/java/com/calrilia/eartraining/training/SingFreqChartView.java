/*
 * Plots a series of sung frequencies against time as a line chart, drawn over a green band that
 * marks a target range and a grid of note-name lines. setData copies the samples and the range,
 * then updateLayout turns them into cached pixel coordinates. onMeasure reruns that layout
 * whenever the size changes, and onDraw only paints the cached values. Vertically, every value
 * passes through ValueScaler.frequencyToMidi and is placed relative to the median sample, which
 * sits at the view's vertical centre.
 */
package com.calrilia.eartraining.training;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.pitch2.ValueScaler;

import app.settings.TrainingSettings;

import app.util.AppUtils;

import music.TrainingNote;

import java.util.Arrays;

public class SingFreqChartView extends View {
    float[] frequencies;
    long[] timestamps;
    int[] xCoords;
    int[] yCoords;
    /**
     * Raw frequencies bounding the filled band; lowFreqY and highFreqY hold their cached pixel
     * rows.
     */
    float lowFreq;
    float highFreq;
    float lowFreqY;
    float highFreqY;
    /**
     * Pixels per unit of the scaled pitch value, 40 dp, which is also the spacing of the grid
     * lines.
     */
    int pixelsPerStep;
    /**
     * Scaled value of the median sample and the pixel row it is pinned to.
     */
    float centerFreq;
    float centerY;

    private int viewHeight;
    private int viewWidth;

    Paint textPaint;
    Paint axisPaint;
    Paint gridPaint;
    Paint pitchPaint;
    Paint fillPaint;
    float textAscent;

    int leftMargin;
    int textLeftPad;

    public SingFreqChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    // Maps a scaled pitch value to a vertical pixel position, centered on centerFreq.
    private int freqToY(float frequency) {
        // A higher pitch gives a smaller y, so it is drawn further up: with centerY 300,
        // centerFreq 60 and pixelsPerStep 120, a value of 61 maps to 300 - 120 = 180.
        return Math.round(centerY - (frequency - centerFreq) * pixelsPerStep);
    }

    private void initPaints(Context context)
    {
        boolean isDark = AppUtils.isDarkTheme(context);

        pixelsPerStep = AppUtils.dpToPx(40, getContext());

        String axisColor = "#555555";

        textPaint = new Paint();
        textPaint.setTextSize(AppUtils.dpToPx(20, getContext()));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(AppUtils.getContrastColor(context));

        axisPaint = new Paint();
        axisPaint.setColor(Color.parseColor(axisColor));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(AppUtils.dpToPx(3, getContext()));

        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor(isDark ? "#AAAAAA" : "#333333"));

        pitchPaint = new Paint();
        pitchPaint.setColor(Color.parseColor("#2196F3"));
        pitchPaint.setStrokeWidth(AppUtils.dpToPx(3, getContext()));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#22b422"));


        textAscent = Math.abs(textPaint.getFontMetrics().ascent);
        // The left margin holds the note-name labels and is three text ascents wide; labels start
        // 0.4 ascents in from the edge.
        leftMargin = Math.round(textAscent * 3.0f);
        textLeftPad = Math.round(textAscent * 0.4f);

    }

    private void updateLayout() {
        // There is nothing to place before setData has run, or in the layout editor preview.
        if (isInEditMode() || timestamps == null) {
            return;
        }

        long startTimestamp = timestamps[0];
        long endTimestamp = timestamps[timestamps.length - 1];
        long rangeLength = endTimestamp - startTimestamp;
        // Time maps linearly onto the width to the right of the label margin, so the first sample
        // lands at leftMargin and the last at viewWidth.
        float scaleForWidth = (float) (viewWidth - leftMargin) / (float) rangeLength;

        for(int i = 0; i < frequencies.length; i++) {
            long deltaTime = timestamps[i] - timestamps[0];
            int x = leftMargin + Math.round(deltaTime * scaleForWidth);
            xCoords[i] = x;
        }

        float medianScaled;
        float[] frequenciesSorted = Arrays.copyOf(frequencies, frequencies.length);
        Arrays.sort(frequenciesSorted);
        // Index length / 2 picks the upper of the two middle values for even counts: sorted {200,
        // 210, 220, 230} gives 220.
        medianScaled = frequenciesSorted[frequencies.length / 2];
        this.centerFreq = ValueScaler.frequencyToMidi(medianScaled, TrainingSettings.getReferencePitch());
        this.centerY = viewHeight / 2;

        for(int i = 0; i < frequencies.length; i++) {
            float freqScaled = ValueScaler.frequencyToMidi(frequencies[i], TrainingSettings.getReferencePitch());
            int y = freqToY(freqScaled);
            yCoords[i] = y;
        }
        // The band edges use the same scale, so highFreqY is the band's top edge and lowFreqY its
        // bottom edge.
        this.lowFreqY = freqToY(ValueScaler.frequencyToMidi(this.lowFreq, TrainingSettings.getReferencePitch()));
        this.highFreqY = freqToY(ValueScaler.frequencyToMidi(this.highFreq, TrainingSettings.getReferencePitch()));

    }

    public void setData(float[] frequencies, long[] timestamps, int length, float lowFreq, float highFreq) {
        // Keeps length + 1 entries, and Arrays.copyOf pads with zeros if the source is shorter.
        // Because these are copies, later changes to the caller's arrays do not affect the chart.
        this.frequencies = Arrays.copyOf(frequencies, length + 1);
        this.timestamps = Arrays.copyOf(timestamps, length + 1);
        this.xCoords = new int[this.frequencies.length];
        this.yCoords = new int[this.frequencies.length];
        this.highFreq = highFreq;
        this.lowFreq = lowFreq;
        updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a layout has run, both band rows are 0, so the band has no height.
        RectF filledRange = new RectF(leftMargin, highFreqY, viewWidth, lowFreqY);
        canvas.drawRect(filledRange, fillPaint);

        Paint frame = axisPaint;
        canvas.drawRect(0, 0, viewWidth, viewHeight, frame);

        // The band and the frame are drawn even without data; the pitch line and the grid need
        // computed coordinates.
        if(yCoords == null) { return; }

        // Each segment joins a sample to the previous one, which is why the loop starts at 1.
        for(int i = 1; i < frequencies.length; i++) {
            int x = xCoords[i];
            int y = yCoords[i];
            canvas.drawLine(xCoords[i-1], yCoords[i-1], x, y, pitchPaint);
        }

        // Grid lines sit at whole values around the rounded centre: with viewHeight 600 and
        // pixelsPerStep 120, stepsCount is 5 + 2 = 7 and i runs from -3 to 3, so the outer lines
        // fall just beyond the edges.
        int stepsCount = (int)Math.ceil(viewHeight / pixelsPerStep);
        stepsCount += 2;
        int firstStep = Math.round(centerFreq);
        for(int i = -stepsCount / 2; i <= stepsCount / 2; i++) {
            int freq = firstStep + i;
            int y = freqToY(freq);
            canvas.drawLine(leftMargin, y, viewWidth, y, gridPaint);
            TrainingNote pitch = new TrainingNote(freq);
            // Adding half the ascent to the baseline centres the label vertically on its grid
            // line.
            canvas.drawText(pitch.formatName(true, true), textLeftPad, y + (textAscent / 2.0f), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newViewHeight = getMeasuredHeight();
        int newViewWidth = getMeasuredWidth();

        // The stored size is updated even when the check below skips layout, so a later valid size
        // still counts as a change.
        if(newViewHeight != viewHeight || newViewWidth != viewWidth) {
            viewHeight = newViewHeight;
            viewWidth = newViewWidth;
            // A zero, negative or very large size is given no layout, and the coordinates stay as
            // they were last computed.
            if (newViewHeight <= 0 || newViewWidth <= 0 || newViewHeight >= 16000000 || newViewWidth >= 16000000) {
                return;
            }
            updateLayout();
        }
    }
}
