// Stand-in for kotlin-stdlib's internal kotlin.Result.Failure: the box of a failed result.
package result

/**
 * Equality is identity here; stdlib's compares the exceptions.
 */
class Failure(@JvmField val exception: Throwable) : java.io.Serializable {
    override fun toString(): String = "Failure($exception)"
}
