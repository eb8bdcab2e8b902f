package app.draw

import P0.c_2
import P0.l_2
import a0.e
import b0.q_2

data class DrawParams(
    var density: c_2,
    var layoutDirection: l_2,
    var canvas: q_2,
    var size: Long
) {
    /**
     * Size is a packed value, so it is printed through a formatter rather than as a raw long.
     */
    override fun toString(): String =
        "DrawParams(density=$density, layoutDirection=$layoutDirection, canvas=$canvas, size=${e.d(size)})"
}
