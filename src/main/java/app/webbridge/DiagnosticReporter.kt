/*
 * A state flow keeps only the newest entry, so a slow collector may skip reports replaced before
 * it reads. Ids start at 1 and increase atomically across threads.
 */
package app.webbridge

import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.atomic.AtomicLong

// Publishes diagnostic reports, each tagged with a sequential id.
object DiagnosticReporter {
    private val nextReportId = AtomicLong(1)
    private val reportChannel = MutableStateFlow<ReportEntry?>(null)
    val reportChannelAlias = reportChannel

    fun report(
        reason: String,
        message: String?,
    ) {
        reportChannel.value = ReportEntry(reason, message, nextReportId.getAndIncrement())
    }
}
