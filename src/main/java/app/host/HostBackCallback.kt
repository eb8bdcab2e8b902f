package app.host

import app.backhandler.BackHandlerHost
import app.backhandler.BackHandlerInfo
import z1.b_2
import z1.d_2

class HostBackCallback(
    val host: BackHandlerHost,
    selector: BackHandlerInfo,
) : d_2(selector, false) {

    override fun a() {
    }

    /**
     * Only the commit step forwards to the host; start, progress and cancel callbacks are left
     * empty.
     */
    override fun b() {
        host.onBack()
    }

    override fun c(navigationEvent: b_2) {
    }

    override fun d(navigationEvent: b_2) {
        val progress = navigationEvent.c
    }
}
