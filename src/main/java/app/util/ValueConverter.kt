package app.util

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.startup.UiState
import graphics.Brush
import app.draw.DrawScope
import app.draw.Stroke
import java.io.File
import androidx.datastore.core.createSingleProcessCoordinator
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset

fun interface ValueConverter : Function1<Any?, Any?> {
    companion object {
        val FORMAT_BYTE_HEX = ValueConverter { p1 ->
            val b = p1 as Byte
            val format = String.format("%02x", java.lang.Byte.valueOf(b))
            format
        }
        val FORMAT_BYTE_HEX_2 = ValueConverter { p1 ->
            val b = p1 as Byte
            val format = String.format("%02x", java.lang.Byte.valueOf(b))
            format
        }
        val DRAW_WATERMARK_BATCH = ValueConverter { p1 ->
            val scope = p1 as DrawScope
            // The stroke is 11% of the shorter side; on a 200 by 300 canvas it is 22, so the arc
            // box is 178 by 278.
            val minSide = Size(scope.size()).minDimension * 0.11f
            // Width comes from the high 32 bits and height from the low 32; both shrink by the
            // stroke width so the arc stays inside the bounds.
            val f = Float.fromBits((scope.size() ushr 32).toInt()) - minSide
            val f2 = Float.fromBits((scope.size() and 4294967295L).toInt()) - minSide
            // two floats packed into one long: first in the high 32 bits, second in the low 32 bits
            val size = (f.toRawBits().toLong() shl 32) or (f2.toRawBits().toLong() and 4294967295L)
            // Offsetting by half the stroke keeps the outer edge of the stroke on the canvas edge,
            // for example 11 when the stroke is 22.
            val f3 = minSide / 2.0f
            val topLeft = (f3.toRawBits().toLong() shl 32) or (f3.toRawBits().toLong() and 4294967295L)
            val stroke = Stroke(minSide, 0.0f, 1, 0, 26)
            // A full 360-degree ring is drawn first, and the coloured arcs are drawn over it in
            // call order.
            scope.drawArc(Brush.color(858143322), 0.0f, 360.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4280521471L), 214.0f, 18.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4280797534L), 262.0f, 24.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4294952512L), 312.0f, 32.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4294937119L), 18.0f, 40.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4294924834L), 72.0f, 52.0f, topLeft, size, stroke)
            Unit
        }
        val SET_WHATSAPP_PACKAGE = ValueConverter { p1 ->
            (p1 as Intent).setPackage("com.whatsapp")
            Unit
        }
        val REMOVE_FROM_PARENT = ValueConverter { p1 ->
            val it = p1 as WebView
            val parent = it.parent as? ViewGroup
            parent?.removeView(it)
            Unit
        }
        val REMOVE_AD_VIEW = ValueConverter { p1 ->
            val it = p1 as View
            val parent = it.parent as? ViewGroup
            parent?.removeView(it)
            Unit
        }
        val IGNORE_VIEW = ValueConverter { p1 ->
            p1 as View
            Unit
        }
        val IGNORE_WEBVIEW = ValueConverter { p1 ->
            p1 as WebView
            Unit
        }
        val ALWAYS_TRUE = ValueConverter { p1 ->
            p1 as Resources
            true
        }
        val SET_LOADING_TRUE = ValueConverter { p1 -> UiState.withLoading(p1 as UiState, true) }
        val SET_LOADING_FALSE = ValueConverter { p1 -> UiState.withLoading(p1 as UiState, false) }
        val CONFIGURE_STATE_HOLDER = ValueConverter { p1 -> UiState.withLoading(p1 as UiState, true) }
        val BUILD_FILE_URI = ValueConverter { p1 ->
            val file = p1 as File
            val absolutePath = file.canonicalFile.absolutePath
            createSingleProcessCoordinator(absolutePath)
        }
        val BOX_FLOAT = ValueConverter { p1 -> AnimationVector1D(p1 as Float) }
        val BOX_INT = ValueConverter { p1 -> AnimationVector1D((p1 as Int).toFloat()) }
        val UNBOX_INT = ValueConverter { p1 ->
            val vector = p1 as AnimationVector1D
            vector.value.toInt()
        }
        val INT_TO_FLOAT = ValueConverter { p1 -> Dp((p1 as AnimationVector1D).value) }
        val FLOAT_TO_INT = ValueConverter { p1 -> AnimationVector1D((p1 as Dp).value) }
        val PACK_XY_TO_LONG = ValueConverter { p1 ->
            val offset = p1 as DpOffset
            // Both floats are read back from their raw bits, so negative zero and NaN keep their
            // exact bit patterns.
            AnimationVector2D(Float.fromBits((offset.packedValue ushr 32).toInt()), Float.fromBits((offset.packedValue and 4294967295L).toInt()))
        }
        val UNPACK_LONG_TO_XY = ValueConverter { p1 ->
            val vector = p1 as AnimationVector2D
            // Pairs with the reading above, so that packing then unpacking returns the same two
            // floats.
            DpOffset(((vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 4294967295L)))
        }
        val PACK_XY_TO_LONG_2 = ValueConverter { p1 ->
            val size = p1 as Size
            AnimationVector2D(Float.fromBits((size.packedValue ushr 32).toInt()), Float.fromBits((size.packedValue and 4294967295L).toInt()))
        }
        val UNPACK_LONG_TO_SIZE = ValueConverter { p1 ->
            val vector = p1 as AnimationVector2D
            Size(((vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 4294967295L)))
        }
        val PACK_XY_TO_LONG_3 = ValueConverter { p1 ->
            val offset = p1 as Offset
            AnimationVector2D(Float.fromBits((offset.packedValue ushr 32).toInt()), Float.fromBits((offset.packedValue and 4294967295L).toInt()))
        }
        val UNPACK_LONG_TO_XY_2 = ValueConverter { p1 ->
            val vector = p1 as AnimationVector2D
            Offset(((vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 4294967295L)))
        }
        val PACK_INT_ROUND_TO_LONG = ValueConverter { p1 ->
            val offset = p1 as IntOffset
            // The signed shift keeps a negative high half negative, and the low half is masked
            // before it is cut to an Int.
            AnimationVector2D(((offset.packedValue shr 32).toInt()).toFloat(), ((offset.packedValue and 4294967295L).toInt()).toFloat())
        }
        val ROUND_XY_TO_LONG = ValueConverter { p1 ->
            val vector = p1 as AnimationVector2D
            // The second value is masked to 32 bits before it is joined, so a negative value
            // cannot overwrite the high half.
            IntOffset(((Math.round(vector.v1).toLong() shl 32) or (Math.round(vector.v2).toLong() and 4294967295L)))
        }
        val UNPACK_LONG_ROUND_TO_XY = ValueConverter { p1 ->
            val size = p1 as unit.IntSize
            AnimationVector2D(((size.packedValue shr 32).toInt()).toFloat(), ((size.packedValue and 4294967295L).toInt()).toFloat())
        }
        val PACK_SIZE_ROUND_TO_LONG = ValueConverter { p1 ->
            val vector = p1 as AnimationVector2D
            val roundedX = Math.round(vector.v1)
            // Negative results are clamped to 0, so -0.6 rounds to -1 and is stored as 0.
            val x = if (roundedX < 0) 0 else roundedX
            val roundedY = Math.round(vector.v2)
            // 2.5 rounds to 3, and a negative height is stored as 0, like the width.
            val y = if (roundedY >= 0) roundedY else 0
            unit.IntSize((x.toLong() shl 32) or (y.toLong() and 4294967295L))
        }
        val WRAP_COLOR_TRIPLE = ValueConverter { p1 ->
            val rect = p1 as Rect
            AnimationVector4D(rect.left, rect.top, rect.right, rect.bottom)
        }
        val WRAP_POINT_INTOFFSET = ValueConverter { p1 ->
            val vector = p1 as AnimationVector4D
            Rect(vector.v1, vector.v2, vector.v3, vector.v4)
        }
    }
}
