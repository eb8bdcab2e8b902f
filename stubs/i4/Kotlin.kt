// Stand-in for kotlin-stdlib's kotlin.NoWhenBranchMatchedException (the Int is the shrinker's
// merged-class id).
package i4

class k_2(id: Int) : NoWhenBranchMatchedException()
