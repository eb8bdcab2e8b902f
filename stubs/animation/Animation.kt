// Stand-in for Compose animation-core's internal Animations interface: the per-dimension
// FloatAnimationSpec lookup.
package animation

import androidx.compose.animation.core.FloatAnimationSpec

interface SpecProvider {
    fun get(index: Int): FloatAnimationSpec
}
