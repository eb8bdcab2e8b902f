/*
 * Stateless one-argument converters, each casting its untyped argument first, so a wrong type
 * fails with ClassCastException. Most turn Compose geometry and unit values into animation vectors
 * and back, several by splitting a packed Long into its two 32-bit halves and packing them again.
 * The rest format bytes as hex, draw a segmented ring, adjust intents, views and UI state, or
 * build a file coordinator.
 */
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
        /**
         * %02x on a Byte prints its unsigned value as two lowercase hex digits, so 10 gives 0a and
         * -1 gives ff.
         */
        val FORMAT_BYTE_HEX = ValueConverter { value ->
            val byte = value as Byte
            val format = String.format("%02x", java.lang.Byte.valueOf(byte))
            format
        }
        /**
         * Gives the same output as FORMAT_BYTE_HEX.
         */
        val FORMAT_BYTE_HEX_2 = ValueConverter { value ->
            val byte = value as Byte
            val format = String.format("%02x", java.lang.Byte.valueOf(byte))
            format
        }
        val DRAW_WATERMARK_BATCH = ValueConverter { value ->
            val scope = value as DrawScope
            // The stroke is 11% of the shorter side; size() is a packed Long with width in the
            // high and height in the low 32 bits.
            val strokeWidth = Size(scope.size()).minDimension * 0.11f
            val width = Float.fromBits((scope.size() ushr 32).toInt()) - strokeWidth
            val height = Float.fromBits((scope.size() and 4294967295L).toInt()) - strokeWidth
            // two floats packed into one long: first in the high 32 bits, second in the low 32 bits
            val size = (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 4294967295L)
            // Shrinking the box by one stroke and insetting it by half a stroke keeps the ring
            // inside the area: for 100 by 80 the stroke is 8.8, the box 91.2 by 71.2 at (4.4,
            // 4.4), so the outer edge reaches 0 and 100.
            val inset = strokeWidth / 2.0f
            val topLeft = (inset.toRawBits().toLong() shl 32) or (inset.toRawBits().toLong() and 4294967295L)
            val stroke = Stroke(strokeWidth, 0.0f, 1, 0, 26)
            // A full circle from 0 sweeping 360 degrees is drawn first as the backdrop, then five
            // coloured segments over it with the same box and stroke.
            scope.drawArc(Brush.color(858143322), 0.0f, 360.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4280521471L), 214.0f, 18.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4280797534L), 262.0f, 24.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4294952512L), 312.0f, 32.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4294937119L), 18.0f, 40.0f, topLeft, size, stroke)
            scope.drawArc(Brush.color(4294924834L), 72.0f, 52.0f, topLeft, size, stroke)
            Unit
        }
        val SET_WHATSAPP_PACKAGE = ValueConverter { value ->
            (value as Intent).setPackage("com.whatsapp")
            Unit
        }
        val REMOVE_FROM_PARENT = ValueConverter { value ->
            val webView = value as WebView
            // A detached view, or a parent that is not a ViewGroup, leaves nothing to do.
            val parent = webView.parent as? ViewGroup
            parent?.removeView(webView)
            Unit
        }
        val REMOVE_AD_VIEW = ValueConverter { value ->
            val view = value as View
            // Same detach step as REMOVE_FROM_PARENT, for any View.
            val parent = view.parent as? ViewGroup
            parent?.removeView(view)
            Unit
        }
        val IGNORE_VIEW = ValueConverter { value ->
            value as View
            Unit
        }
        val IGNORE_WEBVIEW = ValueConverter { value ->
            value as WebView
            Unit
        }
        val ALWAYS_TRUE = ValueConverter { value ->
            value as Resources
            true
        }
        val SET_LOADING_TRUE = ValueConverter { value -> UiState.withLoading(value as UiState, true) }
        val SET_LOADING_FALSE = ValueConverter { value -> UiState.withLoading(value as UiState, false) }
        /**
         * Behaves exactly like SET_LOADING_TRUE.
         */
        val CONFIGURE_STATE_HOLDER = ValueConverter { value -> UiState.withLoading(value as UiState, true) }
        val CREATE_FILE_COORDINATOR = ValueConverter { value ->
            val file = value as File
            // The canonical path resolves relative parts and links, so two paths to one file give
            // the same string; resolving it can throw IOException.
            val absolutePath = file.canonicalFile.absolutePath
            createSingleProcessCoordinator(absolutePath)
        }
        val FLOAT_TO_VECTOR = ValueConverter { value -> AnimationVector1D(value as Float) }
        val INT_TO_VECTOR = ValueConverter { value -> AnimationVector1D((value as Int).toFloat()) }
        val VECTOR_TO_INT = ValueConverter { value ->
            val vector = value as AnimationVector1D
            // toInt truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
            vector.value.toInt()
        }
        val VECTOR_TO_DP = ValueConverter { value -> Dp((value as AnimationVector1D).value) }
        val DP_TO_VECTOR = ValueConverter { value -> AnimationVector1D((value as Dp).value) }
        val DP_OFFSET_TO_VECTOR = ValueConverter { value ->
            val offset = value as DpOffset
            // x sits in the high 32 bits and y in the low 32 bits as raw Float bits; shift and
            // mask split them, and VECTOR_TO_DP_OFFSET packs them back the same way.
            AnimationVector2D(Float.fromBits((offset.packedValue ushr 32).toInt()), Float.fromBits((offset.packedValue and 4294967295L).toInt()))
        }
        val VECTOR_TO_DP_OFFSET = ValueConverter { value ->
            val vector = value as AnimationVector2D
            DpOffset(((vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 4294967295L)))
        }
        val SIZE_TO_VECTOR = ValueConverter { value ->
            val size = value as Size
            // Same split and repack as the DpOffset pair, for Size and then Offset.
            AnimationVector2D(Float.fromBits((size.packedValue ushr 32).toInt()), Float.fromBits((size.packedValue and 4294967295L).toInt()))
        }
        val VECTOR_TO_SIZE = ValueConverter { value ->
            val vector = value as AnimationVector2D
            Size(((vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 4294967295L)))
        }
        val OFFSET_TO_VECTOR = ValueConverter { value ->
            val offset = value as Offset
            AnimationVector2D(Float.fromBits((offset.packedValue ushr 32).toInt()), Float.fromBits((offset.packedValue and 4294967295L).toInt()))
        }
        val VECTOR_TO_OFFSET = ValueConverter { value ->
            val vector = value as AnimationVector2D
            Offset(((vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 4294967295L)))
        }
        val INT_OFFSET_TO_VECTOR = ValueConverter { value ->
            val offset = value as IntOffset
            // The halves are signed Ints widened to Float, so packed 0xFFFFFFFF00000005 gives (-1,
            // 5).
            AnimationVector2D(((offset.packedValue shr 32).toInt()).toFloat(), ((offset.packedValue and 4294967295L).toInt()).toFloat())
        }
        val VECTOR_TO_INT_OFFSET = ValueConverter { value ->
            val vector = value as AnimationVector2D
            // Each coordinate rounds to the nearest Int, halves up, and y is masked so a negative
            // y cannot spill sign bits into x: (1.4, -0.6) packs as 0x00000001FFFFFFFF, which is
            // (1, -1).
            IntOffset(((Math.round(vector.v1).toLong() shl 32) or (Math.round(vector.v2).toLong() and 4294967295L)))
        }
        val INT_SIZE_TO_VECTOR = ValueConverter { value ->
            val size = value as unit.IntSize
            // Same signed split as the IntOffset pair, for IntSize.
            AnimationVector2D(((size.packedValue shr 32).toInt()).toFloat(), ((size.packedValue and 4294967295L).toInt()).toFloat())
        }
        val VECTOR_TO_INT_SIZE = ValueConverter { value ->
            val vector = value as AnimationVector2D
            val roundedX = Math.round(vector.v1)
            // Rounded dimensions are clamped at zero, so the packed size never holds a negative
            // value: (-0.6, 2.5) rounds to (-1, 3) and becomes (0, 3).
            val x = if (roundedX < 0) 0 else roundedX
            val roundedY = Math.round(vector.v2)
            val y = if (roundedY >= 0) roundedY else 0
            unit.IntSize((x.toLong() shl 32) or (y.toLong() and 4294967295L))
        }
        val RECT_TO_VECTOR = ValueConverter { value ->
            val rect = value as Rect
            // Edges map to v1 through v4 in the order left, top, right, bottom, and VECTOR_TO_RECT
            // reads them back in that order.
            AnimationVector4D(rect.left, rect.top, rect.right, rect.bottom)
        }
        val VECTOR_TO_RECT = ValueConverter { value ->
            val vector = value as AnimationVector4D
            Rect(vector.v1, vector.v2, vector.v3, vector.v4)
        }
    }
}
