/*
 * Drives MainViewModel's startup against the bff that BffRule provides, on the main looper, and
 * checks which StartupGate each path ends on. The paths are a plain guest login, a first launch
 * whose attribution data arrives after the login, a challenge that leads through
 * human-verification rounds, and a login that nobody answers. Most tests save a device id in
 * AppStores.secureStore before building the view model, so the login carries a known deviceId.
 * Each test then pumps the looper until the expected gate appears, and reads back the requests bff
 * recorded and the token in TokenStore.
 */
package app.startup

import android.os.Looper
import app.attribution.AFDataStore
import app.risk.AppsFlyerListener
import app.risk.TurnstileBridge
import app.session.TokenStore
import app.session.UserApi
import app.storage.AppStores
import app.webbridge.DiagnosticReporter
import bff.BffRule
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own BffRule and bff,
     * and bff's calls list holds only that test's requests.
     */
    @get:Rule
    val bffRule = BffRule()
    private val bff get() = bffRule.bff
    /**
     * Tests pick their login requests out of bff.calls by this path. The challenge test reads the
     * last one to see what the retry sent.
     */
    private val loginPath = "/user/v1/user/guest/login"

    /**
     * The id is saved before the view model is built, because the startup reads it for the login
     * and the tests expect "COME_DEVICE_" plus this id as the deviceId.
     */
    private fun startWithDevice(id: String): MainViewModel {
        AppStores.secureStore.put("device_id", id)
        return MainViewModel(RuntimeEnvironment.getApplication())
    }

    /** Runs the main looper (without moving its clock) until [done], at most 5 s. */
    private fun until(done: () -> Boolean) {
        // The wait is bounded by real time because idle() runs only work that is already due and
        // never moves the looper clock, so delayed posts stay queued until after() fires them. It
        // gives up silently at 5 s, and callers assert afterwards.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The pause lets work off the main thread, such as the requests to bff, finish and
            // post its results back.
            Thread.sleep(10)
        }
    }

    private fun MainViewModel.awaitGate(gate: StartupGate) {
        until { uiState.value.startupGate == gate }
        // Asserting again makes a wait that ran out fail with both the expected and the actual
        // gate shown.
        assertEquals(gate, uiState.value.startupGate)
    }

    /**
     * Unlike until, this moves the looper clock forward by ms and runs whatever falls due, which
     * is how the tests fire the verification guards.
     */
    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * This is the object the verifier's WebView registered under "TurnstileBridge". Calling
     * onToken on it delivers a token into the view model's verification round.
     */
    private fun bridgeOf(vm: MainViewModel) =
        shadowOf(vm.verifier.webView).getJavascriptInterface("TurnstileBridge") as TurnstileBridge

    @Test
    fun startupLogsInAsGuestAndOpensTheGateWithTheSavedToken() {
        val vm = startWithDevice("dev-plain")
        // Straight after construction the gate is Pending and loading is on, because the login has
        // not answered yet.
        assertEquals(UiState.of(Pending, true), vm.uiState.value)
        vm.awaitGate(Ready("guest_login_success"))
        assertEquals(false, vm.uiState.value.loading)
        assertTrue(TokenStore.getAccessToken()!!.startsWith("tok_"))
        // single also fails if the startup sent the login more than once.
        assertEquals("COME_DEVICE_dev-plain", bff.calls.single { it.path == loginPath }.string("deviceId"))
    }

    @Test
    fun firstLaunchSendsThePendingAttributionReportsWhenTheConversionDataComesAfterTheLogin() {
        // AFDataStore is shared across tests, so clearing it here means only the listener call
        // below can trigger the reports.
        AFDataStore.conversionData = null
        val vm = MainViewModel(RuntimeEnvironment.getApplication()) // no saved device id: first launch
        vm.awaitGate(Ready("guest_login_success"))
        // AppsFlyer hands the conversion data to the registered listener later, on the main thread
        AppsFlyerListener.onConversionDataSuccess(mutableMapOf("media_source" to "fb", "fbKey" to "k1"))
        // This waits for the last of the three reports checked below. sent() then requires exactly
        // one request on each path.
        until { bff.calls.any { it.path == "/user/attribution/v1/confirm-user-fb" } }
        fun sent(path: String) = bff.calls.single { it.path == "/user/$path" }
        assertEquals("fb", sent("seo/v1/app/attribution/upload").body.getAsJsonObject("params").get("media_source").asString)
        assertEquals("fb", sent("attribution/v1/legacy-user-fb").string("media_source"))
        assertEquals("k1", sent("attribution/v1/confirm-user-fb").string("fbKey"))
    }

    @Test
    fun challengeGoesThroughVerificationRoundsAndEachGuardReleasesOnlyItsOwn() {
        val vm = startWithDevice("dev-verify")
        vm.awaitGate(HumanVerification(1, "guest_login_challenge"))
        val firstRound = bridgeOf(vm)

        // Another login of the device replaces the challenge, so the retry with round 1's token is
        // challenged again: round 2 starts 1 s after round 1.
        after(1000)
        runBlocking { UserApi.guestLogin("COME_DEVICE_dev-verify") }
        firstRound.onToken("cf-1")
        vm.awaitGate(HumanVerification(2, "guest_login_challenge"))
        // The retry that round 1's token triggered carried it as turnstileToken, and that retry
        // was challenged again.
        assertEquals("cf-1", bff.calls.last { it.path == loginPath }.string("turnstileToken"))

        // The clock now stands at 2600 ms. Round 1's guard, armed at 0, has fallen due, while
        // round 2's guard, armed at 1000, has not. So the guard delay lies above 1600 ms and at
        // most 2600 ms.
        after(1600) // round 1's guard is due and must leave round 2 alone
        assertEquals(HumanVerification(2, "guest_login_challenge"), vm.uiState.value.startupGate)
        after(1000) // round 2's guard opens the gate
        assertEquals(Ready("human_verification_guest_login_wait_timeout"), vm.uiState.value.startupGate)
        // The timeout opened the gate without a login, so no token is stored. The token delivered
        // below still completes the login afterwards.
        assertEquals(null, TokenStore.getAccessToken())

        bridgeOf(vm).onToken("cf-2")
        vm.awaitGate(Ready("guest_login_success"))
        val login = bff.calls.last { it.path == loginPath }
        assertEquals("cf-2", login.string("turnstileToken"))
        assertTrue(TokenStore.getAccessToken()!!.startsWith("tok_"))
    }

    @Test
    fun failedLoginIsReportedAndOpensTheGate() {
        bff.stop() // nothing answers: the login comes back as code -1
        val vm = startWithDevice("dev-offline")
        vm.awaitGate(Ready("startup_initialization_failed"))
        // The same reason is also reported through DiagnosticReporter's reportChannelAlias.
        assertEquals("startup_initialization_failed", DiagnosticReporter.reportChannelAlias.value!!.reason)
        assertEquals(null, TokenStore.getAccessToken())
    }
}
