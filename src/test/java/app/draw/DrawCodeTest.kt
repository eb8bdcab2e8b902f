/*
 * Checks drawing code by running a CanvasDrawScope over RecordingCanvas, which logs each call as a
 * string and keeps the paints passed in. Points and sizes travel as two floats packed into one
 * Long by pack. The tests cover arc and rect bounds, one paint reused for stroke and line draws,
 * the watermark batch, inset and pivot scaling through SupportAdapter, and the ValueConverter
 * round trips.
 */
package app.draw

import android.graphics.Paint
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import app.support.SupportAdapter
import app.util.ValueConverter
import graphics.AndroidPaint as P
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Puts a's raw float bits in the high 32 bits and b's in the low 32. The mask stops b's sign bit
 * from spreading into the high half. For example, pack(1f, 2f) is 0x3F80000040000000.
 */
fun pack(a: Float, b: Float): Long = (a.toRawBits().toLong() shl 32) or (b.toRawBits().toLong() and 0xffffffffL)

class RecordingCanvas : graphics.Canvas {
    val calls = mutableListOf<String>()
    val paints = mutableListOf<P>()
    // Only the arc, line and rect overrides pass their paint, so the indexes of paints do not line
    // up with those of calls.
    private fun rec(s: String, p: P? = null) { calls += s; p?.let { paints += it } }
    override fun drawArc(left: Float, top: Float, right: Float, bottom: Float, startAngle: Float, sweepAngle: Float, paint: P) = rec("arc $left,$top,$right,$bottom $startAngle+$sweepAngle", paint)
    override fun drawCircle(radius: Float, center: Long, paint: P) = rec("circle")
    override fun drawImageRect(image: ImageBitmap, srcOffset: Long, srcSize: Long, dstSize: Long, paint: P) = rec("image")
    override fun drawLine(start: Long, end: Long, paint: P) = rec("line", paint)
    override fun drawPath(path: Path, paint: P) = rec("path")
    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: P) = rec("rect $left,$top,$right,$bottom", paint)
    override fun translate(dx: Float, dy: Float) = rec("translate $dx,$dy")
    override fun scale(sx: Float, sy: Float) = rec("scale $sx,$sy")
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawCodeTest {
    private val canvas = RecordingCanvas()
    private val scope = CanvasDrawScope().apply { params.canvas = canvas }

    @Test
    fun boundsAreTopLeftPlusSizeAndLinesResetTheStroke() {
        // Top-left (10,20) plus size (30,40) gives the arc bounds 10,20,40,60 asserted below.
        scope.drawArc(0L, 0f, 90f, pack(10f, 20f), pack(30f, 40f), Stroke(2f, 9f, 1, 2, 16))
        scope.drawRect(0L, pack(1f, 2f), pack(3f, 4f), Fill.INSTANCE, 3)
        val stroke = canvas.paints[0].nativePaint
        assertEquals(listOf(2f, 9f), listOf(stroke.strokeWidth, stroke.strokeMiter))
        scope.drawLine(graphics.Brush.color(0xff00ff00), 0L, pack(5f, 5f), 1f, 0)
        assertEquals(listOf("arc 10.0,20.0,40.0,60.0 0.0+90.0", "rect 1.0,2.0,4.0,6.0", "line"), canvas.calls)
        // The arc and the line received the same paint object, so the line draw has rewritten the
        // stroke fields on the shared paint.
        assertSame(canvas.paints[0], canvas.paints[2])
        // The line's width 1 has replaced the arc's 2, and the miter has gone from 9 to 4.
        assertEquals(listOf(1f, 4f), listOf(stroke.strokeWidth, stroke.strokeMiter))
        assertEquals(Paint.Cap.BUTT to Paint.Join.MITER, stroke.strokeCap to stroke.strokeJoin)
        assertEquals(0xff00ff00.toInt(), stroke.color)
    }

    @Test
    fun watermarkRingsStayInsideTheCanvas() {
        scope.params.size = pack(200f, 300f)
        ValueConverter.DRAW_WATERMARK_BATCH(scope)
        assertEquals(6, canvas.calls.size)
        // A 200x300 canvas inset by 11 on every side gives right 189 and bottom 289, with a full
        // 360-degree sweep. The stroke width of 22 puts half of it, 11, outside the bounds, so the
        // ring's outer edge reaches the canvas edge.
        assertEquals("arc 11.0,11.0,189.0,289.0 0.0+360.0", canvas.calls[0])
        assertEquals(listOf(22f, 4f), listOf(canvas.paints[0].nativePaint.strokeWidth, canvas.paints[0].nativePaint.strokeMiter))
        assertTrue(scope.params.toString().endsWith("size=Size(200.0, 300.0))"))
    }

    @Test
    fun boundsInsetTheSizeAndScaleAroundThePivot() {
        scope.params.size = pack(100f, 50f)
        val adapter = SupportAdapter(0, scope.drawContext)
        // Insets of left 10, top 5, right 20 and bottom 15 shrink 100x50 to 70x30 (100-10-20 and
        // 50-5-15) and translate the origin by the left and top amounts.
        adapter.inset(10f, 5f, 20f, 15f)
        assertEquals(pack(70f, 30f), scope.params.size)
        adapter.scale(2f, 3f, pack(4f, 6f))
        // Scaling about the pivot (4,6) is a translate to the pivot, the scale, then a translate
        // back by the negated pivot.
        assertEquals(listOf("translate 10.0,5.0", "translate 4.0,6.0", "scale 2.0,3.0", "translate -4.0,-6.0"), canvas.calls)
    }

    @Test
    fun convertersPackRoundAndClamp() {
        // Converting to an integer offset rounds each component, so 1.4 becomes 1 and -2.6 becomes
        // -3.
        val back = ValueConverter.INT_OFFSET_TO_VECTOR(ValueConverter.VECTOR_TO_INT_OFFSET(AnimationVector2D(1.4f, -2.6f))) as AnimationVector2D
        assertEquals(listOf(1f, -3f), listOf(back.v1, back.v2))
        // The size width -0.6 ends up 0 and the height 2.5 rounds up to 3. That leaves 0 in the
        // high half and 3 in the low half, so the packed value is 3.
        assertEquals(3L, (ValueConverter.VECTOR_TO_INT_SIZE(AnimationVector2D(-0.6f, 2.5f)) as unit.IntSize).packedValue)
        val vector = ValueConverter.DP_OFFSET_TO_VECTOR(ValueConverter.VECTOR_TO_DP_OFFSET(AnimationVector2D(-0f, Float.NaN))) as AnimationVector2D
        // Comparing raw bits through pack keeps -0f distinct from 0f and lets NaN equal itself,
        // which plain float equality would not.
        assertEquals(pack(-0f, Float.NaN), pack(vector.v1, vector.v2))
    }
}
