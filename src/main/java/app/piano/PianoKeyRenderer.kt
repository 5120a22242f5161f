/*
 * Draws one octave of seven white keys and five black keys onto a Canvas, shifted right by an x
 * offset the caller passes. layout must run before drawKeys: it turns the view height and width
 * into pixel key edges, insets, corner radii and black-key left and right pairs, which drawKeys
 * and the getters then read. Black keys are drawn as filled rounded paths or, when useBitmap is
 * set, as the cached bitmap stretched to the same bounds.
 */
package app.piano

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import kotlin.math.roundToInt

class PianoKeyRenderer(
    private val context: Context,
    private val useBitmap: Boolean
) {
    private var keyWidth = 0

    private var keyInset = 0
    private var cornerRadius = 0
    private var smallRadius = 0
    private var blackKeyWidth = 0
    private var blackKeyShift = 0
    private var blackKeyHeight = 0
    private var unitWidth = 0f

    private var viewHeight = 0

    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL_AND_STROKE
        color = Color.parseColor("#4a4545")
    }
    private val whiteKeyPaint = Paint().apply {
        style = Paint.Style.FILL_AND_STROKE
        color = Color.parseColor("#fefefe")
    }
    private val blackKeyPaint = Paint().apply {
        style = Paint.Style.FILL_AND_STROKE
        color = Color.parseColor("#161613")
    }
    private val bitmapPaint = Paint()

    /**
     * Eight boundaries for seven white keys; entry i is the left edge of key i, and entry 7 is the
     * right edge of the octave.
     */
    private val keyEdges = IntArray(8)
    /**
     * Left and right x of each black key, stored as pairs in the order of blackKeyIndices.
     */
    private val blackKeyBounds = IntArray(10)
    /**
     * Edges that carry a black key; edges 0, 3 and 7 have none.
     */
    private val blackKeyIndices = intArrayOf(1, 2, 4, 5, 6)

    /**
     * Loaded once at construction, whether or not useBitmap is set.
     */
    private val blackKeyBitmap = PianoBitmapCache.getBlackKeyBitmap(context)

    fun layout(h: Int, w: Int) {
        viewHeight = h
        keyWidth = w

        // For example, w = 700 gives unitWidth 100, so the edges are 0, 100, …, 700 pixels.
        unitWidth = w / 7f
        for (i in 0..7) {
            keyEdges[i] =
                (unitWidth * i).roundToInt()
        }

        // At unitWidth 100 the inset is 5 px, cornerRadius is 10 and smallRadius is 7.
        keyInset = (unitWidth * 0.05f).roundToInt()
        cornerRadius = (unitWidth * 0.10f).roundToInt()
        smallRadius = (unitWidth * 0.07f).roundToInt()

        blackKeyWidth = (unitWidth * 0.65f).roundToInt()
        blackKeyShift = (unitWidth * 0.10f).roundToInt()
        // The black key height is 60% of the view height, in pixels.
        blackKeyHeight = (h * 0.60f).roundToInt()

        // With w = 700 the half-width is 65 / 2 = 32 in integer division, so the key on edge 1
        // spans 68..132 and, after the shift left by 10, spans 58..122. Edge 5 has no case below,
        // so it stays centered.
        for ((i, idx) in blackKeyIndices.withIndex()) {
            val center = keyEdges[idx]
            var left = center - (blackKeyWidth / 2)
            var right = center + (blackKeyWidth / 2)
            when (idx) {
                1 -> {
                    left -= blackKeyShift
                    right -= blackKeyShift
                }
                2 -> {
                    left += blackKeyShift
                    right += blackKeyShift
                }
                4 -> {
                    left -= blackKeyShift
                    right -= blackKeyShift
                }
                6 -> {
                    left += blackKeyShift
                    right += blackKeyShift
                }
            }
            blackKeyBounds[i * 2] = left
            blackKeyBounds[i * 2 + 1] = right
        }
    }

    fun drawKeys(canvas: Canvas, xOffset: Int) {
        // The background goes first so the inset gaps between white keys show it, and the black
        // keys are drawn last so they sit on top.
        canvas.drawRect(
            xOffset.toFloat(),
            0f,
            (keyWidth + xOffset).toFloat(),
            viewHeight.toFloat(),
            backgroundPaint
        )

        for (i in 0 until 7){
            canvas.drawPath(createKeyPath(
                left = keyEdges[i] + xOffset + keyInset,
                top = keyInset,
                right= keyEdges[i + 1] + xOffset - keyInset,
                bottom = viewHeight - keyInset,
                rx = cornerRadius,
                ry = cornerRadius
            ), whiteKeyPaint)

        }

        blackKeyIndices.forEachIndexed { i, _ ->
            val left = blackKeyBounds[i * 2] + xOffset
            val right = blackKeyBounds[i * 2 + 1] + xOffset

            if(!useBitmap) {
                canvas.drawPath(createKeyPath(
                    left = left,
                    top = keyInset,
                    right = right,
                    bottom = blackKeyHeight,
                    rx = smallRadius,
                    ry = smallRadius
                ), blackKeyPaint)
            } else {
                // The source is the whole bitmap, so it is scaled to fill each black key
                // rectangle.
                val src = Rect(
                    0,
                    0,
                    blackKeyBitmap.width,
                    blackKeyBitmap.height
                )
                val dest = Rect(
                    left,
                    keyInset,
                    right,
                    blackKeyHeight
                )
                canvas.drawBitmap(blackKeyBitmap, src, dest, bitmapPaint)
            }
        }
    }

    /**
     * Returns the same array that layout writes into, so a later layout changes what a caller
     * already holds.
     */
    fun getBlackKeyBounds(): IntArray = blackKeyBounds

    fun getBlackKeyHeight(): Int = blackKeyHeight

    /**
     * Builds a key outline with square top corners and bottom corners rounded by quadratic curves.
     * It starts at the top right, runs left along the top, goes down the left side and across the
     * bottom, then climbs back up the right side.
     */
    fun createKeyPath(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        rx: Int,
        ry: Int
    ): Path {
        val l = left.toFloat()
        val t = top.toFloat()
        val r = right.toFloat()
        val b = bottom.toFloat()
        val rxF= rx.toFloat()
        val ryF = ry.toFloat()

        val width = r - l

        return Path().apply {
            moveTo(r, t)
            rLineTo(-width, 0f)
            rLineTo(0f, b - t - ryF)
            rQuadTo(0f, ryF, rxF, ryF)
            rLineTo(width - 2 * rxF, 0f)
            rQuadTo(rxF, 0f, rxF, -ryF)
            rLineTo(0f, -(b - t - ryF))
            close()
        }
    }

    fun getUnitWidth(): Float {
        return unitWidth
    }

    /**
     * Returns the right edge of key index; for example, index 0 with unitWidth 100 gives 100.
     */
    fun getKeyEdge(index: Int): Int {
        return (unitWidth * (index + 1)).roundToInt()
    }
}
