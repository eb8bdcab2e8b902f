// Stand-ins for Compose ui-unit types that cannot be used as served: Density (its density and
// fontScale are read here as functions) and IntSize (whose packed-value constructor is internal).
// IntSize holds width and height as the two 32-bit halves of a Long, width in the high half.
package unit

interface Density {
    fun density(): Float
    fun fontScale(): Float
}

class IntSize(val packedValue: Long)
