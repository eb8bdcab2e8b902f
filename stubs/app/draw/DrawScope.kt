// Stand-in for Compose ui-graphics drawscope types renamed by the shrinker: c_2 = DrawStyle (with
// the default density), d_2 = DrawScope, e = EmptyCanvas, f_2 = Fill, g_2 = Stroke.
package app.draw

import D.p0
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection
import b0.q_2
import b0.z_2
import unit.Density

abstract class c_2 {
    companion object {
        /** Default density: 1 pixel per dp, font scale 1. */
        @JvmField
        val a: Density = object : Density {
            override fun density(): Float = 1f
            override fun fontScale(): Float = 1f
        }
    }
}

class f_2 private constructor() : c_2() {
    companion object {
        @JvmField
        val b = f_2()
    }
}

/**
 * Stroke(width, miter, cap, join) built through the defaults constructor: [mask] bit 1 takes the
 * default miter 4, bit 3 the default join 0 (Miter), bit 0 width 0 and bit 2 cap 0 (Butt).
 */
class g_2(width: Float, miter: Float, cap: Int, join: Int, mask: Int) : c_2() {
    @JvmField val b: Float = if (mask and 1 != 0) 0f else width
    @JvmField val c: Float = if (mask and 2 != 0) 4f else miter
    @JvmField val d: Int = if (mask and 4 != 0) 0 else cap
    @JvmField val e: Int = if (mask and 8 != 0) 0 else join
}

interface d_2 : Density {
    val layoutDirection: LayoutDirection
    fun Z(color: Long, startAngle: Float, sweepAngle: Float, topLeft: Long, size: Long, style: g_2)
    fun l(radius: Float, color: Long, center: Long)
    fun Q(image: ImageBitmap, srcOffset: Long, srcSize: Long, dstSize: Long, alpha: Float, colorFilter: ColorFilter, filterQuality: Int)
    fun H(color: Long, start: Long, end: Long, strokeWidth: Float, cap: Int)
    fun b0(path: Path, brush: z_2, alpha: Float, style: c_2, blendMode: Int)
    fun v(color: Long, topLeft: Long, size: Long, style: c_2, blendMode: Int)
    fun y(): p0

    /** The drawing area's packed size. */
    fun A(): Long = y().size()
}

/** A canvas that is not attached to anything: every call fails. */
class e private constructor() : q_2 {
    companion object {
        @JvmField
        val a: q_2 = e()
    }

    private fun fail(): Nothing = throw UnsupportedOperationException()
    override fun h(left: Float, top: Float, right: Float, bottom: Float, startAngle: Float, sweepAngle: Float, paint: b0.g_2) = fail()
    override fun b(radius: Float, center: Long, paint: b0.g_2) = fail()
    override fun f(image: ImageBitmap, srcOffset: Long, srcSize: Long, dstSize: Long, paint: b0.g_2) = fail()
    override fun m(p1: Long, p2: Long, paint: b0.g_2) = fail()
    override fun c(path: Path, paint: b0.g_2) = fail()
    override fun k(left: Float, top: Float, right: Float, bottom: Float, paint: b0.g_2) = fail()
    override fun translate(dx: Float, dy: Float) = fail()
    override fun scale(sx: Float, sy: Float) = fail()
}
