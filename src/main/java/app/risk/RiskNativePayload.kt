/*
 * Counts, errors and facts are independent values, and none is derived from another.
 */
package app.risk

data class RiskNativePayload(
    val libraryLoaded: Boolean,
    val factCount: Int,
    val signalCount: Int,
    val errors: List<String>,
    val facts: Map<String, String>
)
