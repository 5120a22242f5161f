/*
 * Draws a small keyboard repeated repeatCount times across the view and shades everything outside
 * a clear window. The window's left edge is regionPos and its width is a fraction of the view
 * width. Dragging inside the window moves it, kept within the view, and passes the new left edge
 * as a fraction of the width to the linked PianoView. Callers set the window's position and width
 * as fractions; sizes come from onMeasure, and nothing is drawn until a key width is known.
 */
package com.calrilia.eartraining.training.pianoviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calrilia.eartraining.settings.AppSettings;
import com.calrilia.eartrainingpro.R;

public class SmallScrollPianoView extends View{

    private KeyboardRenderer keysRenderer;
    private PianoView pianoView;

    private int height;
    private int width;

    private int keyWidth;

    private int lastTouchX;
    private boolean dragging;

    private Rect regionRect;

    private Paint paint;

    private int regionPos;
    /**
     * Fraction of the view width covered by the window; it stays zero until setViewRegionWidth is
     * called, so the window can't be grabbed before then.
     */
    private float regionWidthRatio;

    int repeatCount;

    public SmallScrollPianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Truncates the product, e.g. ratio 0.25 and width 810 give 202.
     */
    private int getViewRegionWidth(){
        return (int)(regionWidthRatio * width);
    }

    public void init(Context context){
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.small_piano_invisible_region));
        paint.setAlpha(200);
        regionRect = new Rect();

        if (isInEditMode()) {
            repeatCount = 3;
        } else {
            repeatCount = AppSettings.getPianoRepeatCount(getContext());
        }

        keysRenderer = new KeyboardRenderer(getContext(), false);
    }

    public void updateKeyLayout(){
        if (height <= 0){
            // We need to wait for the normal size
            return;
        }

        // Each repetition of the keyboard gets an equal share of the width
        int keyWidth = width / repeatCount;

        // Stored before the size check below, and onDraw draws nothing while this is zero or less.
        this.keyWidth = keyWidth;

        if (keyWidth <= 0 || height - 12 <= 0){
            return;
        }

        keysRenderer.setDimensions(height, keyWidth);

        invalidate();
    }

    public PianoView getPianoView(){
        return pianoView;
    }

    @Override
    protected void onDraw(Canvas canvas){
        if (keyWidth <= 0){
            return;
        }
        // Each copy is drawn shifted right by keyWidth * i, e.g. width 900 and repeatCount 3 give
        // offsets 0, 300 and 600.
        for (int i=0; i<repeatCount; i++){
            keysRenderer.drawKeys(canvas, keyWidth * i);
        }

        int lastVisibleRegionPos = regionPos + getViewRegionWidth();

        //draw the invisible regions:
        regionRect.set(0, 0, regionPos, height);
        canvas.drawRect(regionRect, paint);
        regionRect.set(lastVisibleRegionPos, 0, width, height);
        canvas.drawRect(regionRect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        height = getMeasuredHeight();
        width = getMeasuredWidth();
        updateKeyLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true still consumes the event, so a disabled view swallows touches without
        // moving the window.
        if (!isEnabled()){
            return true;
        }

        int regionWidth = getViewRegionWidth();

        switch(event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                int xPos = (int)event.getX();
                // Uses strict bounds, so a touch exactly on either edge of the window does not
                // start a drag.
                if (xPos > regionPos && xPos < (regionPos + regionWidth)){
                    dragging = true;
                    lastTouchX = xPos;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    xPos = (int)event.getX();

                    // Moves by the change since the last event, so the window keeps its offset
                    // under the finger instead of jumping to it.
                    int delta = xPos - lastTouchX;
                    lastTouchX = xPos;
                    int newRectPos = regionPos + delta;
                    // Clamp example: width 800, window 200, regionPos 550 and delta +100 give 650,
                    // which is cut back to 600.
                    newRectPos = newRectPos < 0 ? 0 :
                            newRectPos > width - regionWidth ? width - regionWidth : newRectPos;

                    // PianoView is told only of real changes, so dragging against an edge sends no
                    // repeated updates.
                    if (regionPos != newRectPos){
                        regionPos = newRectPos;
                        if (pianoView != null){
                            pianoView.setNewScrollPosRatio((float)regionPos / width);
                        }
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Ends the drag; the next drag must start inside the window again.
                dragging = false;
        }


        return true;
    }

    public void setPianoView(PianoView pianoView){
        this.pianoView = pianoView;
    }

    public void setViewRegionPosRatio(float ratio){
        // Not clamped; before measuring, width is 0, so the position becomes 0.
        regionPos = Math.round(ratio * width);
        invalidate();
    }

    public void setViewRegionWidth(float ratio){
        // Kept as a ratio so the pixel width follows later size changes.
        regionWidthRatio = ratio;

        // Invalidate if this view have been initialized:
        if (width > 0) {
            invalidate();
        }
    }
}
