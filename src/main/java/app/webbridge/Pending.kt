package app.webbridge

import E4.CompletableDeferred
import E4.Job

/**
 * Keeps the timeout job next to its deferred, so whichever path finishes the request can also
 * cancel the job.
 */
data class Pending(
    val deferred: CompletableDeferred<Any?>,
    val timeoutJob: Job,
)
