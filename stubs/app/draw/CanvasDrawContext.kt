// Stand-in for Compose CanvasDrawScope's draw context (renamed D.p0): it exposes the scope's
// current canvas and packed size.
package D

import app.draw.CanvasDrawScope
import b0.q_2
import core.DrawTarget

class p0(private val scope: CanvasDrawScope) : DrawTarget {
    override fun transform(): q_2 = scope.params.canvas
    override fun size(): Long = scope.params.size
    override fun setSize(size: Long) {
        scope.params.size = size
    }
}
