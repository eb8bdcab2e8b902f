// Stand-ins for Compose graphics helpers in package graphics: GraphicsErrors (the size-check
// reporter) and ValueSource (a producer of a packed value).
package graphics

import android.util.Log

object GraphicsErrors {
    /** Reports a bad drawing argument; the caller goes on and applies it. */
    fun report(message: String) {
        Log.w("Graphics", message)
    }
}

interface ValueSource {
    fun getValue(): Long
}
