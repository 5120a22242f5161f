/*
 * Draws a horizontal bar whose left fraction, set by progress, is filled with the progress paint
 * and whose remainder is filled with the background paint. Changing progress does not itself call
 * invalidate.
 */
package com.calrilia.eartraining.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class MyProgressBarView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    var progress = 0f

    private val progressPaint = Paint().apply {
        color = Color.parseColor("#1DF700")
        style = Paint.Style.FILL
    }

    private val backgroundPaint = Paint().apply {
        color = Color.parseColor("#D6D6D6")
        style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()
        // progress is treated as a 0-to-1 fraction: 0.3 on a 200 px view fills the first 60 px.
        val progressWidth = width * progress

        if (progress > 0)
            canvas.drawRect(0f, 0f, progressWidth, height, progressPaint)

        canvas.drawRect(progressWidth, 0f, width, height, backgroundPaint)
    }
}
