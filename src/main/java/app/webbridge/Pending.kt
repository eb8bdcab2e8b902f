/*
 * Pairs a request's awaited result with its timeout job, so a reply can cancel the timer.
 */
package app.webbridge

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

data class Pending(
    val deferred: CompletableDeferred<Any?>,
    val timeoutJob: Job,
)
