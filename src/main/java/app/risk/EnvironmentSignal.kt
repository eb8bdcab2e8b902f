package app.risk

/** One root, hook or emulator finding; [category] is the prefix of its "category:type" form. */
data class EnvironmentSignal(
    val type: String,
    val category: String,
    val source: String,
    val evidence: Map<String, String>,
    val timestamp: Long,
)
