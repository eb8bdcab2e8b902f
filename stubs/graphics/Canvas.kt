// Stand-ins for Compose ui-graphics classes whose served shape does not fit these calls:
// Canvas (drawArc/drawCircle/drawImageRect/drawLine/drawPath/drawRect, translate, scale),
// PackedColor = Color's statics, Brush with the Color(Int)/Color(Long) and Paint() factories,
// AndroidPaint over android.graphics.Paint. Colours use Compose's packed Color value.
package graphics

import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.toArgb

interface Canvas {
    fun drawArc(left: Float, top: Float, right: Float, bottom: Float, startAngle: Float, sweepAngle: Float, paint: AndroidPaint)
    fun drawCircle(radius: Float, center: Long, paint: AndroidPaint)
    fun drawImageRect(image: ImageBitmap, srcOffset: Long, srcSize: Long, dstSize: Long, paint: AndroidPaint)
    fun drawLine(start: Long, end: Long, paint: AndroidPaint)
    fun drawPath(path: Path, paint: AndroidPaint)
    fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: AndroidPaint)
    fun translate(dx: Float, dy: Float)
    fun scale(sx: Float, sy: Float)
}

class PackedColor {
    companion object {
        /** Color.Black, packed. */
        @JvmField
        val Black: Long = Color.Black.value.toLong()

        /** Color equality on packed values. */
        @JvmStatic
        fun equals(a: Long, b: Long): Boolean = a == b
    }
}

abstract class Brush {
    /** Brush.applyTo: sets the paint's colour or shader for the given alpha and size. */
    abstract fun applyTo(alpha: Float, size: Long, p: AndroidPaint)

    companion object {
        @JvmStatic
        fun createPaint(): AndroidPaint = AndroidPaint()

        /** Color(Int): an ARGB int as a packed colour. */
        @JvmStatic
        fun color(argb: Int): Long = Color(argb).value.toLong()

        /** Color(Long): an ARGB long as a packed colour. */
        @JvmStatic
        fun color(argb: Long): Long = Color(argb).value.toLong()
    }
}

class AndroidPaint {
    @JvmField val nativePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /** Blend mode, Compose numbering (3 = SrcOver). */
    @JvmField var blendMode: Int = 3
    @JvmField var shader: Shader? = null
    @JvmField var colorFilter: ColorFilter? = null

    fun strokeCap(): Int = nativePaint.strokeCap.ordinal
    fun strokeJoin(): Int = nativePaint.strokeJoin.ordinal
    fun setAlpha(alpha: Float) {
        nativePaint.alpha = Math.round(alpha * 255f)
    }
    /**
     * Below API 29 the mode is only stored here, while Compose sets a matching PorterDuff xfermode
     * on the native paint instead.
     */
    fun setBlendMode(blendMode: Int) {
        this.blendMode = blendMode
        // Compose's BlendMode numbering follows android.graphics.BlendMode's order.
        if (Build.VERSION.SDK_INT >= 29) nativePaint.blendMode = android.graphics.BlendMode.values().getOrNull(blendMode)
    }
    fun setColor(color: Long) {
        nativePaint.color = Color(color.toULong()).toArgb()
    }
    fun setColorFilter(cf: ColorFilter?) {
        colorFilter = cf
        nativePaint.colorFilter = cf?.asAndroidColorFilter()
    }
    fun setShader(shader: Shader?) {
        this.shader = shader
        nativePaint.shader = shader
    }
    /** Cap: 0 Butt, 1 Round, 2 Square. */
    fun setStrokeCap(cap: Int) {
        nativePaint.strokeCap = Paint.Cap.values()[cap]
    }
    /** Join: 0 Miter, 1 Round, 2 Bevel. */
    fun setStrokeJoin(join: Int) {
        nativePaint.strokeJoin = Paint.Join.values()[join]
    }
    /** Style: 0 Fill, 1 Stroke. */
    fun setStyle(style: Int) {
        nativePaint.style = if (style == 1) Paint.Style.STROKE else Paint.Style.FILL
    }
}
