package app.webbridge

/**
 * One diagnostic report; the id makes two reports with equal text differ.
 */
data class ReportEntry(
    val reason: String,
    val message: String?,
    val id: Long,
)
