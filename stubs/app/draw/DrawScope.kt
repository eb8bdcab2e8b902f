// Stand-ins for Compose ui-graphics drawscope types: DrawStyle, DrawScope (with the default
// density), EmptyCanvas, Fill and Stroke.
package app.draw

import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection
import graphics.AndroidPaint
import graphics.Brush
import graphics.Canvas
import unit.Density

abstract class DrawStyle

class Fill private constructor() : DrawStyle() {
    companion object {
        @JvmField
        val INSTANCE = Fill()
    }
}

/**
 * Stroke(width, miter, cap, join) built through the defaults constructor: [mask] bit 1 takes the
 * default miter 4, bit 3 the default join 0 (Miter), bit 0 width 0 and bit 2 cap 0 (Butt).
 */
class Stroke(width: Float, miter: Float, cap: Int, join: Int, mask: Int) : DrawStyle() {
    /**
     * Unlike Compose's Stroke, this one has no path effect and compares by identity, not by value.
     */
    @JvmField val width: Float = if (mask and 1 != 0) 0f else width
    @JvmField val miter: Float = if (mask and 2 != 0) 4f else miter
    @JvmField val cap: Int = if (mask and 4 != 0) 0 else cap
    @JvmField val join: Int = if (mask and 8 != 0) 0 else join
}

interface DrawScope : Density {
    val layoutDirection: LayoutDirection
    fun drawArc(color: Long, startAngle: Float, sweepAngle: Float, topLeft: Long, size: Long, style: Stroke)
    fun drawCircle(radius: Float, color: Long, center: Long)
    fun drawImage(image: ImageBitmap, srcOffset: Long, srcSize: Long, dstSize: Long, alpha: Float, colorFilter: ColorFilter, filterQuality: Int)
    fun drawLine(color: Long, start: Long, end: Long, strokeWidth: Float, cap: Int)
    fun drawPath(path: Path, brush: Brush, alpha: Float, style: DrawStyle, blendMode: Int)
    fun drawRect(color: Long, topLeft: Long, size: Long, style: DrawStyle, blendMode: Int)
    fun drawContext(): CanvasDrawContext

    /** The drawing area's packed size. */
    fun size(): Long = drawContext().size()

    companion object {
        /** Default density: 1 pixel per dp, font scale 1. */
        @JvmField
        val DefaultDensity: Density = object : Density {
            override fun density(): Float = 1f
            override fun fontScale(): Float = 1f
        }
    }
}

/** A canvas that is not attached to anything: every call fails. */
class EmptyCanvas private constructor() : Canvas {
    companion object {
        @JvmField
        val INSTANCE: Canvas = EmptyCanvas()
    }

    private fun fail(): Nothing = throw UnsupportedOperationException()
    override fun drawArc(left: Float, top: Float, right: Float, bottom: Float, startAngle: Float, sweepAngle: Float, paint: AndroidPaint) = fail()
    override fun drawCircle(radius: Float, center: Long, paint: AndroidPaint) = fail()
    override fun drawImageRect(image: ImageBitmap, srcOffset: Long, srcSize: Long, dstSize: Long, paint: AndroidPaint) = fail()
    override fun drawLine(start: Long, end: Long, paint: AndroidPaint) = fail()
    override fun drawPath(path: Path, paint: AndroidPaint) = fail()
    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: AndroidPaint) = fail()
    override fun translate(dx: Float, dy: Float) = fail()
    override fun scale(sx: Float, sy: Float) = fail()
}
