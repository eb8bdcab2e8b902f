// Stand-in for kotlin-stdlib internals that the shrinker renamed into package i4:
// Failure = kotlin.Result.Failure (internal) and k_2 = kotlin.NoWhenBranchMatchedException
// (the Int is the shrinker's merged-class id).
package i4

class Failure(@JvmField val exception: Throwable) : java.io.Serializable {
    override fun toString(): String = "Failure($exception)"
}

class k_2(id: Int) : NoWhenBranchMatchedException()
