/*
 * Draws a compact strip of piano keys with a translucent mask over everything outside a draggable
 * window, acting as a scroll thumb for an attached PianoView. setPianoView must run before the
 * first layout, because onSizeChanged divides the width by visibleKeyCount, which setPianoView
 * sets. Dragging the window updates scrollOffset and passes its position, as a fraction of this
 * view's width, to the PianoView. setViewRegionPosRatio moves the window from the other side.
 */
package com.calrilia.eartraining.training.pianoview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.calrilia.eartrainingpro.R
import kotlin.math.roundToInt
import app.piano.PianoKeyRenderer

class SmallScrollPianoView : View {
    private var attachedPianoView: PianoView? = null
    private lateinit var keyRenderer: PianoKeyRenderer
    private var keyWidth = 0
    private lateinit var maskPaint: Paint
    private lateinit var maskRect: Rect
    var viewRegionWidthRatio = 0f
    private var dragging = false
    private var lastX = 0

    /**
     * Left edge of the window in pixels; dragging keeps it between 0 and the width minus the
     * window width.
     */
    private var scrollOffset = 0

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context)
    }

    @JvmField
    var visibleKeyCount = 0
    /**
     * Example: a ratio of 0.25 on a 400 px view gives a 100 px window.
     */
    private val viewRegionWidth: Int
        get() = (viewRegionWidthRatio * width).roundToInt()

    fun initialize(context: Context?) {
        maskPaint = Paint()
        maskPaint.color = ContextCompat.getColor(context!!, R.color.small_piano_invisible_region)
        maskPaint.alpha = 200
        maskRect = Rect()
        keyRenderer = PianoKeyRenderer(getContext(), false)
    }

    override fun onDraw(canvas: Canvas) {
        if (keyWidth <= 0) return

        // draw the piano keys
        for (c in 0..<visibleKeyCount) {
            // Each renderer pass is offset by its index times keyWidth, so 3 keys on a 300 px view
            // start at 0, 100 and 200.
            keyRenderer.drawKeys(canvas, keyWidth * c)
        }

        // draw the masks to block out the non-visible area of the piano
        val regionWidth = viewRegionWidth
        val rightOffset = scrollOffset + regionWidth
        // Indexed set is Rect.set(left, top, right, bottom); this mask runs from the left edge to
        // the window start, and the next one runs from the window end to the right edge.
        maskRect[0, 0, scrollOffset] = height
        canvas.drawRect(maskRect, maskPaint)
        maskRect[rightOffset, 0, width] = height
        canvas.drawRect(maskRect, maskPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        if (w > 0 && h > 0) {
            keyWidth = w / visibleKeyCount
            if (keyWidth > 0 && h > 0) {
                keyRenderer.layout(h, keyWidth)
                invalidate()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val isDisabled = !this.isEnabled
        if (isDisabled) return true
        val regionWidth = viewRegionWidth
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x.toInt()
                // A drag starts only when the press falls strictly inside the window; a press
                // elsewhere is consumed but moves nothing.
                if (x > scrollOffset && x < scrollOffset + regionWidth) {
                    dragging = true
                    lastX = x
                }
            }

            MotionEvent.ACTION_UP -> dragging = false
            MotionEvent.ACTION_MOVE -> if (dragging) {
                val x = event.x.toInt()
                val dx = x - lastX
                lastX = x
                var newOffset = scrollOffset + dx
                // Example: with width 400, a window of 100, offset 290 and dx 30, the new offset
                // is 320, which is clamped to 300.
                if (newOffset < 0) newOffset = 0
                else if (newOffset > width - regionWidth) newOffset = width - regionWidth
                if (scrollOffset != newOffset) {
                    scrollOffset = newOffset
                    val pianoView = attachedPianoView
                    pianoView?.setNewScrollPosRatio(scrollOffset.toFloat() / width.toFloat())
                    invalidate()
                }
            }
        }
        return true
    }

    fun setPianoView(pianoView: PianoView) {
        attachedPianoView = pianoView
        visibleKeyCount = if (isInEditMode) 3 else pianoView.noteCount
    }

    fun setViewRegionPosRatio(viewRegionPosRatio: Float) {
        scrollOffset = Math.round(viewRegionPosRatio * width)
        invalidate()
    }
}
