// Stand-in for the DrawContext that Compose's CanvasDrawScope keeps: it exposes the scope's
// current canvas and packed size.
package app.draw

import core.DrawTarget
import graphics.Canvas

class CanvasDrawContext(private val scope: CanvasDrawScope) : DrawTarget {
    override fun transform(): Canvas = scope.params.canvas
    override fun size(): Long = scope.params.size
    override fun setSize(size: Long) {
        scope.params.size = size
    }
}
