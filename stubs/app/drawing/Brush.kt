// Stand-in for Compose ui-text's internal TextForegroundStyle (renamed app.drawing.Brush):
// the brush, its alpha and the packed colour flags.
package app.drawing

interface Brush {
    val value: androidx.compose.ui.graphics.Brush?
    val alpha: Float
    val flags: Long
}
