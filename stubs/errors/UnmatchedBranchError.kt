// Stand-in for kotlin.NoWhenBranchMatchedException with the shrinker's merged-class id.
package errors

class UnmatchedBranchError(id: Int) : NoWhenBranchMatchedException()
