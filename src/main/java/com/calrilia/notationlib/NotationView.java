/*
 * Custom View that draws a staff layout scaled to fit the view and highlights the part the user
 * touches. Each draw searches downward from a starting staff space for the first size at which the
 * layout fits, then shifts and centres it and draws the selection overlay on top. Touch-down asks
 * the layout for the tapped rectangle and keeps it as the selection, and touch-up or cancel clears
 * it. The scroll limits, the fit mode and the layout are carried through SavedState when the
 * view's state is saved and restored.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NotationView extends View {
    /**
     * Nothing is drawn and touches change nothing while this is null.
     */
    public Staff layout;
    /**
     * Starting staff space for the fit search in onDraw; zero or less starts from the view height
     * instead.
     */
    public float scrollTop;
    /**
     * Lower limit of the fit search; sizes below it are never tried, even when no size fits.
     */
    public float scrollMin;
    public boolean fitToWidth = false;

    public NotationView(Context context) {
        super(context);
        initPaints();
    }

    public NotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Black fill with alpha 90 of 255, so the highlighted notation stays visible underneath.
     */
    private void initPaints() {
        highlightPaint = new Paint();
        highlightPaint.setColor(0xff000000);
        highlightPaint.setAlpha(90);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    static class SavedState extends BaseSavedState {
        float scrollTop;
        float scrollMin;
        boolean fitToWidth;
        Staff layout;

        /**
         * Fields are written in the same order the Parcel constructor reads them back; the layout
         * goes through Java serialization.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(scrollTop);
            out.writeFloat(scrollMin);
            out.writeByte((byte) (fitToWidth ? 1 : 0));
            out.writeSerializable(layout);
        }

        SavedState(Parcelable state) {
            super(state);
        }

        private SavedState(Parcel in) {
            super(in);
            scrollTop = in.readFloat();
            scrollMin = in.readFloat();
            fitToWidth = in.readByte() != 0;
            layout = (Staff) in.readSerializable();
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    private static float scrollStep = 5.0f;
    private int viewWidth;
    private int viewHeight;
    private RectF selection;
    private Paint highlightPaint;

    private void relayout() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layout == null)
            return;

        int baseline = viewHeight / 2;
        // Lays out each candidate size and keeps the first that fits the height and, with
        // fitToWidth, the width. With view height 400 and scrollTop 0 it tries 400, 395, 390 and
        // so on; if none fits, the last size tried stays applied.
        for (float space = scrollTop > 0 ? scrollTop : viewHeight; space >= scrollMin; space -= scrollStep) {
            layout.settings.setStaffSpace(space);
            layout.layout(0, baseline);
            if (layout.bounds.height() <= viewHeight && (!fitToWidth || layout.bounds.width() <= viewWidth))
                break;
        }

        RectF bounds = layout.bounds;
        // The fitted layout was placed at half the view height; this moves it down when it pokes
        // above the top or up when it runs past the bottom, for example a top of -30 moves the
        // baseline from 200 to 230.
        if (bounds.top < 0) {
            baseline = (int) (baseline - bounds.top);
        } else if (bounds.bottom > viewHeight) {
            baseline = (int) (baseline - (bounds.bottom - viewHeight));
        }

        // Centres the layout using the width measured at left 0, then lays it out again at its
        // final place.
        int left = (int) (viewWidth / 2 - bounds.width() / 2);
        layout.layout(left, baseline);

        layout.draw(getContext(), canvas);

        if (selection != null)
            canvas.drawRect(selection, highlightPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        // Only records size changes; onDraw reads these fields for fitting and centring.
        if (h != viewHeight || w != viewWidth) {
            viewHeight = h;
            viewWidth = w;
            if (viewHeight > 0 && viewWidth > 0 && viewHeight < 16000000 && viewWidth < 16000000)
                relayout();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        scrollTop = savedState.scrollTop;
        scrollMin = savedState.scrollMin;
        fitToWidth = savedState.fitToWidth;
        layout = savedState.layout;
        // The paints are transient and come back null from the parcel, so they are rebuilt for
        // this context before the next draw.
        if (layout != null)
            layout.settings.initPaints(getContext());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState state = new SavedState(parcelable);
        state.scrollTop = scrollTop;
        state.scrollMin = scrollMin;
        state.fitToWidth = fitToWidth;
        state.layout = layout;
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && layout != null) {
            int action = event.getActionMasked();
            float x = event.getX();
            float y = event.getY();
            // Returning true for every event keeps the rest of the gesture coming to this view, so
            // the up event that clears the highlight arrives.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                RectF rect = layout.handleTap(x, y);
                if (rect == null)
                    return true;

                selection = rect;
                invalidate();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
                if (selection == null)
                    return true;

                selection = null;
                invalidate();
            }
        }
        return true;
    }
}
