// Stand-ins for library interfaces in package core: DrawTarget = Compose DrawContext (canvas,
// packed size), Anchor (an unidentified marker type) and ScopedComponent (the analytics-measurement
// component base that carries its owning service).
package core

import graphics.Canvas

interface Anchor

interface DrawTarget {
    fun transform(): Canvas
    fun size(): Long
    fun setSize(size: Long)
}

interface ScopedComponent {
    val scope: Any?
}
