/*
 * Mutable holder for the density, layout direction, canvas and packed size that a draw scope
 * reads. toString decodes size through Size.
 */
package app.draw

import androidx.compose.ui.unit.LayoutDirection
import unit.Density
import androidx.compose.ui.geometry.Size
import graphics.Canvas

data class DrawParams(
    var density: Density,
    var layoutDirection: LayoutDirection,
    var canvas: Canvas,
    var size: Long
) {
    override fun toString(): String =
        "DrawParams(density=$density, layoutDirection=$layoutDirection, canvas=$canvas, size=${Size(size)})"
}
