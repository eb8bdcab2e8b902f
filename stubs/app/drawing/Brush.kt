// Stand-in for Compose ui-text's internal TextForegroundStyle (named app.drawing.Brush here):
// the brush, its alpha and the colour.
package app.drawing

import androidx.compose.ui.graphics.Color

interface Brush {
    val value: androidx.compose.ui.graphics.Brush?
    val alpha: Float
    val color: Color
}
