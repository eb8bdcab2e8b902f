// Stand-in for Compose ui-graphics classes renamed by the shrinker (package b0):
// q_2 = Canvas (drawArc/drawCircle/drawImageRect/drawLine/drawPath/drawRect, translate, scale),
// s_2 = Color's statics, z_2 = Brush with the Color(Int)/Color(Long) and Paint() factories,
// g_2 = AndroidPaint over android.graphics.Paint. Colours use Compose's packed Color value.
package b0

import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.toArgb

interface q_2 {
    fun h(left: Float, top: Float, right: Float, bottom: Float, startAngle: Float, sweepAngle: Float, paint: g_2)
    fun b(radius: Float, center: Long, paint: g_2)
    fun f(image: ImageBitmap, srcOffset: Long, srcSize: Long, dstSize: Long, paint: g_2)
    fun m(p1: Long, p2: Long, paint: g_2)
    fun c(path: Path, paint: g_2)
    fun k(left: Float, top: Float, right: Float, bottom: Float, paint: g_2)
    fun translate(dx: Float, dy: Float)
    fun scale(sx: Float, sy: Float)
}

class s_2 {
    companion object {
        /** Color.Black, packed. */
        @JvmField
        val b: Long = Color.Black.value.toLong()

        @JvmStatic
        fun c(a: Long, b: Long): Boolean = a == b
    }
}

abstract class z_2 {
    /** Brush.applyTo: sets the paint's colour or shader for the given alpha and size. */
    abstract fun f(alpha: Float, size: Long, p: g_2)

    companion object {
        @JvmStatic
        fun e(): g_2 = g_2()

        @JvmStatic
        fun b(argb: Int): Long = Color(argb).value.toLong()

        @JvmStatic
        fun c(argb: Long): Long = Color(argb).value.toLong()
    }
}

class g_2 {
    @JvmField val a: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /** Blend mode, Compose numbering (3 = SrcOver). */
    @JvmField var b: Int = 3
    @JvmField var c: Shader? = null
    @JvmField var d: ColorFilter? = null

    fun a(): Int = a.strokeCap.ordinal
    fun b(): Int = a.strokeJoin.ordinal
    fun c(alpha: Float) {
        a.alpha = Math.round(alpha * 255f)
    }
    fun d(blendMode: Int) {
        b = blendMode
        // Compose's BlendMode numbering follows android.graphics.BlendMode's order.
        if (Build.VERSION.SDK_INT >= 29) a.blendMode = android.graphics.BlendMode.values().getOrNull(blendMode)
    }
    fun e(color: Long) {
        a.color = Color(color.toULong()).toArgb()
    }
    fun f(cf: ColorFilter?) {
        d = cf
        a.colorFilter = cf?.asAndroidColorFilter()
    }
    fun g(shader: Shader?) {
        c = shader
        a.shader = shader
    }
    /** Cap: 0 Butt, 1 Round, 2 Square. */
    fun h(cap: Int) {
        a.strokeCap = Paint.Cap.values()[cap]
    }
    /** Join: 0 Miter, 1 Round, 2 Bevel. */
    fun i(join: Int) {
        a.strokeJoin = Paint.Join.values()[join]
    }
    /** Style: 0 Fill, 1 Stroke. */
    fun j(style: Int) {
        a.style = if (style == 1) Paint.Style.STROKE else Paint.Style.FILL
    }
}

typealias f_2 = ImageBitmap
typealias i_2 = Path
typealias l_2 = ColorFilter
