// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves:
// only the members the app calls. It draws the bars, the axis labels from the value formatters,
// grid lines and the legend on a Canvas; it has no touch highlight, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/** A vertical bar chart: x and left/right y axes, bars of the data sets, labels, legend. */
public class BarChart extends View {

    /** About this many labels per axis, as in the library. */
    private static final int LABEL_COUNT = 6;

    private BarData data;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint barPaint = new Paint();
    private final float density;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * density);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(density / 2);
        barPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description desc) {
        // the app passes null; this stand-in's Description carries no text to draw
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        // this chart reacts to no touch: nothing to switch
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        // this chart reacts to no touch: nothing to switch
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        // this chart does not zoom: nothing to switch
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = textPaint.getTextSize();
        float pad = 4 * density;
        List<BarEntry> all = new ArrayList<>();
        if (data != null) {
            for (BarDataSet set : data.getDataSets()) {
                all.addAll(set.getEntries());
            }
        }
        if (all.isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        // value ranges
        float dataMinX = Float.MAX_VALUE, dataMaxX = -Float.MAX_VALUE;
        float dataMinY = Float.MAX_VALUE, dataMaxY = -Float.MAX_VALUE;
        for (BarEntry e : all) {
            dataMinX = Math.min(dataMinX, e.getX());
            dataMaxX = Math.max(dataMaxX, e.getX());
            dataMinY = Math.min(dataMinY, e.getY());
            dataMaxY = Math.max(dataMaxY, e.getY());
        }
        float halfBar = data.getBarWidth() / 2;
        float[] xRange = range(xAxis, dataMinX - halfBar, dataMaxX + halfBar, false);
        float[] leftRange = range(axisLeft, dataMinY, dataMaxY, true);
        // The right axis range comes from all sets, unlike MPAndroidChart, which scales it from
        // the sets depending on the right axis and falls back to the left range only when there
        // are none.
        float[] rightRange = range(axisRight, dataMinY, dataMaxY, true);
        float[] xTicks = ticks(xAxis, xRange);
        float[] leftTicks = ticks(axisLeft, leftRange);
        float[] rightTicks = ticks(axisRight, rightRange);

        // plot area, leaving room for the labels and the legend
        RectF plot = new RectF(getPaddingLeft() + pad, getPaddingTop() + textSize / 2,
                getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        if (axisLeft.isEnabled()) {
            plot.left += labelWidth(axisLeft, leftTicks) + pad;
        }
        if (axisRight.isEnabled()) {
            plot.right -= labelWidth(axisRight, rightTicks) + pad;
        }
        if (legend.isEnabled()) {
            plot.bottom -= textSize + pad;
        }
        if (xAxis.isEnabled()) {
            plot.bottom -= textSize + pad;
        }
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        // grid lines and axis lines
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            for (float v : leftTicks) {
                float y = toY(v, leftRange, plot);
                canvas.drawLine(plot.left, y, plot.right, y, gridPaint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float v : xTicks) {
                float x = toX(v, xRange, plot);
                canvas.drawLine(x, plot.top, x, plot.bottom, gridPaint);
            }
        }
        if (axisLeft.isEnabled()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, linePaint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, linePaint);
        }
        if (xAxis.isEnabled()) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, linePaint);
        }

        // bars (against the left axis), clipped to the plot area: values outside the axis range don't show
        canvas.save();
        canvas.clipRect(plot);
        // Every set is drawn against the left axis range, unlike MPAndroidChart, where each set
        // follows its own axis dependency.
        for (BarDataSet set : data.getDataSets()) {
            barPaint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                float top = toY(Math.max(e.getY(), 0), leftRange, plot);
                float bottom = toY(Math.min(e.getY(), 0), leftRange, plot);
                canvas.drawRect(toX(e.getX() - halfBar, xRange, plot), top,
                        toX(e.getX() + halfBar, xRange, plot), bottom, barPaint);
            }
        }
        canvas.restore();
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            textPaint.setColor(Color.DKGRAY);
            for (BarEntry e : set.getEntries()) {
                float y = toY(e.getY(), leftRange, plot) - pad;
                if (y - textSize >= plot.top - textSize / 2 && y <= plot.bottom) {
                    canvas.drawText(plain(e.getY()), toX(e.getX(), xRange, plot), y, textPaint);
                }
            }
        }

        // axis labels
        if (axisLeft.isEnabled()) {
            textPaint.setColor(axisLeft.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (float v : leftTicks) {
                canvas.drawText(axisLeft.getFormattedLabel(v), plot.left - pad,
                        toY(v, leftRange, plot) + textSize / 3, textPaint);
            }
        }
        if (axisRight.isEnabled()) {
            textPaint.setColor(axisRight.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (float v : rightTicks) {
                canvas.drawText(axisRight.getFormattedLabel(v), plot.right + pad,
                        toY(v, rightRange, plot) + textSize / 3, textPaint);
            }
        }
        if (xAxis.isEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (float v : xTicks) {
                canvas.drawText(xAxis.getFormattedLabel(v), toX(v, xRange, plot),
                        plot.bottom + pad + textSize, textPaint);
            }
        }

        // legend: a colour square and the label of each data set
        if (legend.isEnabled()) {
            textPaint.setColor(legend.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = plot.left;
            float baseline = getHeight() - getPaddingBottom() - pad;
            for (BarDataSet set : data.getDataSets()) {
                barPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - textSize * 0.8f, x + textSize * 0.8f, baseline, barPaint);
                x += textSize + pad;
                String label = set.getLabel() != null ? set.getLabel() : "";
                canvas.drawText(label, x, baseline, textPaint);
                x += textPaint.measureText(label) + 2 * pad;
            }
        }
    }

    /** {min, max} of an axis: its set ends, else the data's (y: from zero, 10% room on top). */
    private static float[] range(AxisBase axis, float dataMin, float dataMax, boolean fromZero) {
        float min = fromZero ? Math.min(0, dataMin) : dataMin;
        float max = dataMax;
        if (fromZero) {
            max += (max - min) * 0.1f;
        }
        if (axis.isAxisMinCustom()) {
            min = axis.getAxisMinimum();
        }
        if (axis.isAxisMaxCustom()) {
            max = axis.getAxisMaximum();
        }
        if (max <= min) {
            max = min + 1;
        }
        return new float[] {min, max};
    }

    /** Label values: multiples of a round step (at least the granularity) within the range. */
    private static float[] ticks(AxisBase axis, float[] range) {
        double raw = (range[1] - range[0]) / LABEL_COUNT;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double digit = raw / magnitude;
        double step = (digit <= 1 ? 1 : digit <= 2 ? 2 : digit <= 5 ? 5 : 10) * magnitude;
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) {
            step = axis.getGranularity();
        }
        double first = Math.ceil(range[0] / step) * step;
        int count = (int) Math.floor((range[1] - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    private float labelWidth(AxisBase axis, float[] ticks) {
        float width = 0;
        for (float v : ticks) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width;
    }

    private static float toX(float value, float[] range, RectF plot) {
        return plot.left + (value - range[0]) / (range[1] - range[0]) * plot.width();
    }

    private static float toY(float value, float[] range, RectF plot) {
        return plot.bottom - (value - range[0]) / (range[1] - range[0]) * plot.height();
    }

    private static String plain(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }
}
