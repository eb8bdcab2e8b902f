package app.drawing

import graphics.BrushValue
import graphics.StyleDefaults

data class BrushStyle(override val value: BrushValue, override val alpha: Float) : Brush {

    /**
     * Always the shared default flags, whatever the value and alpha are.
     */
    override val flags: Long
        get() = StyleDefaults.FLAGS
}
