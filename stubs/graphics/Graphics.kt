// Stand-in for Compose graphics helpers renamed into package graphics: GraphicsErrors (the
// size-check reporter), ValueSource (a producer of a packed value), BrushValue = ShaderBrush and
// StyleDefaults.FLAGS = the packed Color.Unspecified.
package graphics

import android.util.Log
import androidx.compose.ui.graphics.Color

object GraphicsErrors {
    /** Reports a bad drawing argument; the caller goes on and applies it. */
    fun report(message: String) {
        Log.w("Graphics", message)
    }
}

interface ValueSource {
    fun getValue(): Long
}

typealias BrushValue = androidx.compose.ui.graphics.ShaderBrush

object StyleDefaults {
    @JvmField
    val FLAGS: Long = Color.Unspecified.value.toLong()
}
