/*
 * Implements DrawScope by turning each draw call into a call on params.canvas. Two paints, one for
 * fill and one for stroke, are created on first use and then reused by every call. Each method
 * writes only the paint properties that differ from what was requested. Because the paints are
 * shared, whatever one call leaves set carries over to the next call. Positions and sizes arrive
 * as Longs that pack two floats, which the rect and arc calls unpack into edges. Until
 * params.canvas is replaced, drawing goes to EmptyCanvas, and size() starts at 0.
 */
package app.draw

import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import graphics.PackedColor
import graphics.Brush
import app.draw.DrawStyle
import app.draw.DrawScope
import app.draw.EmptyCanvas
import app.draw.Fill
import app.draw.Stroke

class CanvasDrawScope : DrawScope {

    /**
     * Mutable state that every draw call reads. The canvas and size must be set here before
     * drawing has a visible result.
     */
    val params: DrawParams = DrawParams(
        density = DrawScope.DefaultDensity,
        layoutDirection = LayoutDirection.Ltr,
        canvas = EmptyCanvas.INSTANCE,
        size = 0L
    )
    val drawContext: CanvasDrawContext = CanvasDrawContext(this)

    override val layoutDirection: LayoutDirection
        get() = params.layoutDirection

    override fun density(): Float = params.density.density()

    override fun fontScale(): Float = params.density.fontScale()

    /**
     * Each paint stays null until paintFor or drawLine first needs it, and is then cached for
     * every later call.
     */
    var fillPaint: graphics.AndroidPaint? = null
    var strokePaint: graphics.AndroidPaint? = null

    /**
     * A style equal to Fill.INSTANCE gets the fill paint, created with style 0. Any Stroke gets
     * the stroke paint, created with style 1, and then has its width, cap, miter and join copied
     * from the Stroke only where they differ. Any other DrawStyle throws.
     */
    fun paintFor(style: DrawStyle): graphics.AndroidPaint {
        return when {
            style == Fill.INSTANCE -> {
                (fillPaint ?: Brush.createPaint().apply {
                    setStyle(0)
                    fillPaint = this
                })
            }
            style is Stroke -> {
                (strokePaint ?: Brush.createPaint().apply {
                    setStyle(1)
                    strokePaint = this
                }).also { p ->
                    if (p.nativePaint.strokeWidth != style.width) p.nativePaint.strokeWidth = style.width
                    if (p.strokeCap() != style.cap) p.setStrokeCap(style.cap)
                    if (p.nativePaint.strokeMiter != style.miter) p.nativePaint.strokeMiter = style.miter
                    if (p.strokeJoin() != style.join) p.setStrokeJoin(style.join)
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * With a brush, brush.applyTo sets up the paint using alpha and the current size(). With no
     * brush, the shader is cleared, the color becomes black and alpha is applied. The color filter
     * and blend mode are then set as given. A filterQuality of 0 turns bitmap filtering off, and
     * any other value turns it on.
     */
    fun configurePaint(
        brush: Brush?,
        style: DrawStyle,
        alpha: Float,
        colorFilter: ColorFilter?,
        blendMode: Int,
        filterQuality: Int
    ): graphics.AndroidPaint {
        val paint = paintFor(style)
        if (brush != null) {
            brush.applyTo(alpha, size(), paint)
        } else {
            if (paint.shader != null) {
                paint.setShader(null)
            }
            if (!PackedColor.equals(Brush.color(paint.nativePaint.color), PackedColor.Black)) {
                paint.setColor(PackedColor.Black)
            }
            // The native alpha is an int from 0 to 255, so it is scaled to 0..1 before the
            // comparison; for example, 255 becomes 1.0.
            if (paint.nativePaint.alpha / 255f != alpha) {
                paint.setAlpha(alpha)
            }
        }
        val nativePaint = paint.nativePaint
        if (paint.colorFilter != colorFilter) {
            paint.setColorFilter(colorFilter)
        }
        if (paint.blendMode != blendMode) {
            paint.setBlendMode(blendMode)
        }
        val shouldFilterBitmap = filterQuality != 0
        if (nativePaint.isFilterBitmap != shouldFilterBitmap) {
            nativePaint.isFilterBitmap = shouldFilterBitmap
        }
        return paint
    }

    override fun drawArc(
        color: Long,
        startAngle: Float,
        sweepAngle: Float,
        topLeft: Long,
        size: Long,
        style: Stroke
    ) {
        val canvas = params.canvas
        // The upper 32 bits hold the x float bits and the lower 32 bits hold y. For example,
        // topLeft (10, 20) with size (30, 40) gives left 10, top 20, right 40 and bottom 60.
        val left = Float.fromBits((topLeft shr 32).toInt())
        val top = Float.fromBits((topLeft and 0xFFFFFFFF).toInt())
        val right = Float.fromBits((topLeft shr 32).toInt()) + Float.fromBits((size shr 32).toInt())
        val bottom = Float.fromBits((size and 0xFFFFFFFF).toInt()) + top
        // applyPaint goes through paintFor with this Stroke, so width, cap, miter and join come
        // from style, while the blend mode is fixed at 3.
        val paint = applyPaint(this, color, style, 3)
        canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, paint)
    }

    override fun drawCircle(
        radius: Float,
        color: Long,
        center: Long
    ) {
        val canvas = params.canvas
        // Circles are always drawn with the fill paint.
        val paint = applyPaint(this, color, Fill.INSTANCE, 3)
        canvas.drawCircle(radius, center, paint)
    }

    override fun drawImage(
        image: ImageBitmap,
        srcOffset: Long,
        srcSize: Long,
        dstSize: Long,
        alpha: Float,
        colorFilter: ColorFilter,
        filterQuality: Int
    ) {
        val canvas = params.canvas
        // No brush is passed, so the paint's shader is cleared, its color becomes black and alpha
        // sets its opacity.
        val paint = configurePaint(null, Fill.INSTANCE, alpha, colorFilter, 3, filterQuality)
        canvas.drawImageRect(image, srcOffset, srcSize, dstSize, paint)
    }

    override fun drawLine(
        color: Long,
        start: Long,
        end: Long,
        strokeWidth: Float,
        cap: Int
    ) {
        val canvas = params.canvas
        // Skips paintFor but shares the same stroke paint. Every stroke property is rewritten from
        // the arguments or fixed values, which overwrites anything an earlier Stroke left behind.
        val paint = strokePaint ?: Brush.createPaint().apply {
            setStyle(1)
            strokePaint = this
        }
        val nativePaint = paint.nativePaint
        if (!PackedColor.equals(Brush.color(nativePaint.color), color)) {
            paint.setColor(color)
        }
        if (paint.shader != null) {
            paint.setShader(null)
        }
        if (paint.colorFilter != null) {
            paint.setColorFilter(null)
        }
        if (paint.blendMode != 3) {
            paint.setBlendMode(3)
        }
        if (nativePaint.strokeWidth != strokeWidth) {
            nativePaint.strokeWidth = strokeWidth
        }
        if (nativePaint.strokeMiter != 4f) {
            nativePaint.strokeMiter = 4f
        }
        if (paint.strokeCap() != cap) {
            paint.setStrokeCap(cap)
        }
        if (paint.strokeJoin() != 0) {
            paint.setStrokeJoin(0)
        }
        if (!nativePaint.isFilterBitmap) {
            nativePaint.isFilterBitmap = true
        }
        canvas.drawLine(start, end, paint)
    }

    override fun drawPath(
        path: Path,
        brush: Brush,
        alpha: Float,
        style: DrawStyle,
        blendMode: Int
    ) {
        val canvas = params.canvas
        // The colorFilter argument is null, which clears any filter left from an earlier call, and
        // filterQuality is 1, which keeps bitmap filtering on.
        val paint = configurePaint(brush, style, alpha, null, blendMode, 1)
        canvas.drawPath(path, paint)
    }

    override fun drawRect(
        color: Long,
        topLeft: Long,
        size: Long,
        style: DrawStyle,
        blendMode: Int
    ) {
        val canvas = params.canvas
        val left = Float.fromBits((topLeft shr 32).toInt())
        val top = Float.fromBits((topLeft and 0xFFFFFFFF).toInt())
        val right = Float.fromBits((topLeft shr 32).toInt()) + Float.fromBits((size shr 32).toInt())
        val bottom = Float.fromBits((size and 0xFFFFFFFF).toInt()) + top
        val paint = applyPaint(this, color, style, blendMode)
        canvas.drawRect(left, top, right, bottom, paint)
    }

    override fun drawContext(): CanvasDrawContext = drawContext

    companion object {
        /**
         * Sets up a solid-color paint: it clears the shader and color filter, sets the blend mode
         * and turns bitmap filtering on. Any stroke settings come from paintFor.
         */
        fun applyPaint(
            target: CanvasDrawScope,
            argb: Long,
            style: DrawStyle,
            blendMode: Int
        ): graphics.AndroidPaint {
            val paint = target.paintFor(style)
            val nativePaint = paint.nativePaint
            if (!PackedColor.equals(Brush.color(nativePaint.color), argb)) {
                paint.setColor(argb)
            }
            if (paint.shader != null) {
                paint.setShader(null)
            }
            if (paint.colorFilter != null) {
                paint.setColorFilter(null)
            }
            if (paint.blendMode != blendMode) {
                paint.setBlendMode(blendMode)
            }
            if (!nativePaint.isFilterBitmap) {
                nativePaint.isFilterBitmap = true
            }
            return paint
        }
    }
}
