// Stand-in for library interfaces the shrinker renamed into package core: DrawTarget = Compose
// DrawContext (canvas, packed size), Anchor (an unidentified marker type) and ScopedComponent (the
// analytics-measurement component base that carries its owning service).
package core

import b0.q_2

interface Anchor

interface DrawTarget {
    fun transform(): q_2
    fun size(): Long
    fun setSize(size: Long)
}

interface ScopedComponent {
    val scope: Any?
}
