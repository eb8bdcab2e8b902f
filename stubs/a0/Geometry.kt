// Stand-in for Compose ui-geometry value classes renamed by the shrinker (package a0):
// b_2 = Offset, c_2 = Rect (left, top, right, bottom), e = Size. Offsets and sizes are two floats'
// bits packed into one Long, x/width in the high 32 bits.
package a0

class b_2(val a: Long)

class c_2(val a: Float, val b: Float, val c: Float, val d: Float)

class e(val a: Long) {
    companion object {
        private const val UNSPECIFIED = 0x7fc00000_7fc00000L

        private fun width(packed: Long) = Float.fromBits((packed shr 32).toInt())
        private fun height(packed: Long) = Float.fromBits((packed and 0xffffffffL).toInt())

        /** Size.toString: "Size(w, h)" with one decimal, or "Size.Unspecified". */
        @JvmStatic
        fun d(packed: Long): String = if (packed == UNSPECIFIED) "Size.Unspecified"
        else "Size(%.1f, %.1f)".format(java.util.Locale.ROOT, width(packed), height(packed))

        /** Size.minDimension: the shorter side, ignoring sign. */
        @JvmStatic
        fun b(packed: Long): Float = minOf(Math.abs(width(packed)), Math.abs(height(packed)))
    }
}
