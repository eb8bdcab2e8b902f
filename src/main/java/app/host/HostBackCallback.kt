package app.host

import app.backhandler.BackHandlerHost
import app.backhandler.BackHandlerInfo
import androidx.navigationevent.NavigationEvent as b_2
import androidx.navigationevent.NavigationEventHandler as d_2

class HostBackCallback(
    val host: BackHandlerHost,
    selector: BackHandlerInfo,
) : d_2<BackHandlerInfo>(selector, false) {

    override fun onBackCancelled() {
    }

    /**
     * Only the commit step forwards to the host; start, progress and cancel callbacks are left
     * empty.
     */
    override fun onBackCompleted() {
        host.onBack()
    }

    override fun onBackStarted(navigationEvent: b_2) {
    }

    override fun onBackProgressed(navigationEvent: b_2) {
        val progress = navigationEvent.progress
    }
}
