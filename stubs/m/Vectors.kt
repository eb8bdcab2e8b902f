// Stand-in for Compose animation-core AnimationVector1D/2D/4D (package m, members renamed).
package m

class j_2(var a: Float)

class k_2(var a: Float, var b: Float)

class m_2(var a: Float, var b: Float, var c: Float, var d: Float)
