// Stand-in for Compose ui-unit value classes whose members the shrinker renamed (package P0):
// c_2 = Density (h/m = density, fontScale), f_2 = Dp, g_2 = DpOffset, i_2 = IntOffset, k_2 = IntSize.
// Each holds its value as the renamed property; pairs are packed as two 32-bit halves of a Long.
package P0

interface c_2 {
    fun h(): Float
    fun m(): Float
}

class f_2(val d: Float)

class g_2(val a: Long)

class i_2(val a_2: Long)

class k_2(val a: Long)

typealias l_2 = androidx.compose.ui.unit.LayoutDirection
