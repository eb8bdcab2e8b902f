package app.drawing

import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.Color

data class BrushStyle(override val value: ShaderBrush, override val alpha: Float) : Brush {

    /**
     * Always the Unspecified default colour, whatever the value and alpha are.
     */
    override val color: Color
        get() = Color.Unspecified
}
