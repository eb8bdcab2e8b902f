package app.draw

import D.p0
import androidx.compose.ui.unit.LayoutDirection
import b0.i_2
import b0.s_2
import b0.z_2
import app.draw.c_2
import app.draw.d_2
import app.draw.e
import app.draw.f_2
import app.draw.g_2

class CanvasDrawScope : d_2 {

    val params: DrawParams = DrawParams(
        density = c_2.a,
        layoutDirection = LayoutDirection.Ltr,
        canvas = e.a,
        size = 0L
    )
    val drawContext: p0 = p0(this)

    override val layoutDirection: LayoutDirection
        get() = params.layoutDirection

    override fun density(): Float = params.density.density()

    override fun fontScale(): Float = params.density.fontScale()

    var fillPaint: b0.g_2? = null
    var strokePaint: b0.g_2? = null

    /**
     * Fill and stroke paints are each created once on first use and then reused, so every later
     * draw only rewrites fields that differ.
     */
    fun paintFor(style: c_2): b0.g_2 {
        return when {
            style == f_2.b -> {
                (fillPaint ?: z_2.e().apply {
                    j(0)
                    fillPaint = this
                })
            }
            style is g_2 -> {
                (strokePaint ?: z_2.e().apply {
                    j(1)
                    strokePaint = this
                }).also { p ->
                    if (p.a.strokeWidth != style.b) p.a.strokeWidth = style.b
                    if (p.a() != style.d) p.h(style.d)
                    if (p.a.strokeMiter != style.c) p.a.strokeMiter = style.c
                    if (p.b() != style.e) p.i(style.e)
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    fun configurePaint(
        brush: z_2?,
        style: c_2,
        alpha: Float,
        colorFilter: b0.l_2?,
        blendMode: Int,
        filterQuality: Int
    ): b0.g_2 {
        // Fetch the paint first, since stroke settings from the style must be in place before the
        // brush or colour is applied.
        val paint = paintFor(style)
        if (brush != null) {
            // A brush takes over colour and shader on the paint; without one the shader is cleared
            // and the colour forced back to a fixed value.
            brush.f(alpha, A(), paint)
        } else {
            if (paint.c != null) {
                paint.g(null)
            }
            if (!s_2.c(z_2.b(paint.a.color), s_2.b)) {
                paint.e(s_2.b)
            }
            // Stored alpha is a 0..255 integer, so it is scaled to 0..1 before being compared with
            // the requested alpha.
            if (paint.a.alpha / 255f != alpha) {
                paint.c(alpha)
            }
        }
        val nativePaint = paint.a
        if (paint.d != colorFilter) {
            paint.f(colorFilter)
        }
        if (paint.b != blendMode) {
            paint.d(blendMode)
        }
        // Any non-zero filter quality turns bitmap filtering on.
        val shouldFilterBitmap = filterQuality != 0
        if (nativePaint.isFilterBitmap != shouldFilterBitmap) {
            nativePaint.isFilterBitmap = shouldFilterBitmap
        }
        return paint
    }

    override fun Z(
        color: Long,
        startAngle: Float,
        sweepAngle: Float,
        topLeft: Long,
        size: Long,
        style: g_2
    ) {
        val canvas = params.canvas
        // Both packed longs carry two float bit patterns: the high 32 bits are x or width, the low
        // 32 bits are y or height.
        val left = Float.fromBits((topLeft shr 32).toInt())
        val top = Float.fromBits((topLeft and 0xFFFFFFFF).toInt())
        // Right edge is left plus width, so topLeft at (10, 20) with size (30, 40) gives a box
        // from 10,20 to 40,60.
        val right = Float.fromBits((topLeft shr 32).toInt()) + Float.fromBits((size shr 32).toInt())
        val bottom = Float.fromBits((size and 0xFFFFFFFF).toInt()) + top
        val paint = applyPaint(this, color, style, 3)
        canvas.h(left, top, right, bottom, startAngle, sweepAngle, paint)
    }

    override fun l(
        radius: Float,
        color: Long,
        center: Long
    ) {
        val canvas = params.canvas
        val paint = applyPaint(this, color, f_2.b, 3)
        canvas.b(radius, center, paint)
    }

    override fun Q(
        image: b0.f_2,
        srcOffset: Long,
        srcSize: Long,
        dstSize: Long,
        alpha: Float,
        colorFilter: b0.l_2,
        filterQuality: Int
    ) {
        val canvas = params.canvas
        // Images always use blend mode 3 and no brush, so only alpha, colour filter and filter
        // quality vary per call.
        val paint = configurePaint(null, f_2.b, alpha, colorFilter, 3, filterQuality)
        canvas.f(image, srcOffset, srcSize, dstSize, paint)
    }

    override fun H(
        color: Long,
        start: Long,
        end: Long,
        strokeWidth: Float,
        cap: Int
    ) {
        val canvas = params.canvas
        // Lines always draw with the stroke paint, whatever style was last used on it.
        val paint = strokePaint ?: z_2.e().apply {
            j(1)
            strokePaint = this
        }
        val nativePaint = paint.a
        if (!s_2.c(z_2.b(nativePaint.color), color)) {
            paint.e(color)
        }
        if (paint.c != null) {
            paint.g(null)
        }
        if (paint.d != null) {
            paint.f(null)
        }
        if (paint.b != 3) {
            paint.d(3)
        }
        if (nativePaint.strokeWidth != strokeWidth) {
            nativePaint.strokeWidth = strokeWidth
        }
        // Miter is fixed at 4 and join reset to 0, so settings left by an earlier styled stroke
        // never leak into a line.
        if (nativePaint.strokeMiter != 4f) {
            nativePaint.strokeMiter = 4f
        }
        if (paint.a() != cap) {
            paint.h(cap)
        }
        if (paint.b() != 0) {
            paint.i(0)
        }
        if (!nativePaint.isFilterBitmap) {
            nativePaint.isFilterBitmap = true
        }
        canvas.m(start, end, paint)
    }

    override fun b0(
        path: i_2,
        brush: z_2,
        alpha: Float,
        style: c_2,
        blendMode: Int
    ) {
        val canvas = params.canvas
        // Paths pass filter quality 1, which keeps bitmap filtering on.
        val paint = configurePaint(brush, style, alpha, null, blendMode, 1)
        canvas.c(path, paint)
    }

    override fun v(
        color: Long,
        topLeft: Long,
        size: Long,
        style: c_2,
        blendMode: Int
    ) {
        val canvas = params.canvas
        val left = Float.fromBits((topLeft shr 32).toInt())
        val top = Float.fromBits((topLeft and 0xFFFFFFFF).toInt())
        val right = Float.fromBits((topLeft shr 32).toInt()) + Float.fromBits((size shr 32).toInt())
        val bottom = Float.fromBits((size and 0xFFFFFFFF).toInt()) + top
        val paint = applyPaint(this, color, style, blendMode)
        canvas.k(left, top, right, bottom, paint)
    }

    override fun y(): p0 = drawContext

    companion object {
        /**
         * Solid-colour setup shared by the colour draws: it clears shader and colour filter and
         * leaves bitmap filtering on.
         */
        fun applyPaint(
            target: CanvasDrawScope,
            argb: Long,
            style: c_2,
            blendMode: Int
        ): b0.g_2 {
            val paint = target.paintFor(style)
            val nativePaint = paint.a
            if (!s_2.c(z_2.b(nativePaint.color), argb)) {
                paint.e(argb)
            }
            if (paint.c != null) {
                paint.g(null)
            }
            if (paint.d != null) {
                paint.f(null)
            }
            if (paint.b != blendMode) {
                paint.d(blendMode)
            }
            if (!nativePaint.isFilterBitmap) {
                nativePaint.isFilterBitmap = true
            }
            return paint
        }
    }
}
