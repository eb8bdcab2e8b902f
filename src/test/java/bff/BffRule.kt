package bff

import app.session.BffProvider
import app.session.forgetSessionMemory
import org.junit.rules.ExternalResource

/** Runs the BFF stand-in around each test, with the app pointed at it and no session kept in memory. */
class BffRule : ExternalResource() {
    lateinit var bff: BffStandIn

    override fun before() {
        forgetSessionMemory()
        bff = BffStandIn().start()
        // Set after start, since url reads the bound port and fails while no server exists.
        BffProvider.bffUrlOverride = bff.url
    }

    override fun after() {
        bff.stop()
        BffProvider.bffUrlOverride = null
        forgetSessionMemory()
    }
}
