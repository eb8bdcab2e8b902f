// Stand-in for Compose animation-core names renamed into package animation: Spec/FloatSpec are the
// served FloatAnimationSpec/FloatSpringSpec; SpecProvider is the internal per-dimension
// Animations lookup.
package animation

typealias Spec = androidx.compose.animation.core.FloatAnimationSpec
typealias FloatSpec = androidx.compose.animation.core.FloatSpringSpec

interface SpecProvider {
    fun get(index: Int): Spec
}
