/*
 * Navigation event handler, constructed with false as its second argument, that calls
 * host.onBack() only when a back gesture completes. Start, progress and cancel events do nothing.
 */
package app.host

import app.backhandler.BackHandlerHost
import app.backhandler.BackHandlerInfo
import androidx.navigationevent.NavigationEvent
import androidx.navigationevent.NavigationEventHandler

class HostBackCallback(
    val host: BackHandlerHost,
    selector: BackHandlerInfo,
) : NavigationEventHandler<BackHandlerInfo>(selector, false) {

    override fun onBackCancelled() {
    }

    override fun onBackCompleted() {
        host.onBack()
    }

    override fun onBackStarted(event: NavigationEvent) {
    }

    override fun onBackProgressed(event: NavigationEvent) {
    }
}
