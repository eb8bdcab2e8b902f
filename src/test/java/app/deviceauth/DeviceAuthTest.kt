/*
 * Runs device auth against the BFF that BffRule serves and checks the request paths it recorded.
 * The lifecycle test expects the first move to STARTED only to initialise the app, and the second
 * to send init, challenge and session. The direct test compares fields across those three
 * requests, then removes the stored key pair and expects a refused init.
 */
package app.deviceauth

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.risk.ForegroundWarmupObserver
import app.storage.AppStores
import bff.BffRule
import com.welvitra.come.BaseApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceAuthTest {
    @get:Rule
    val bffRule = BffRule()
    private val bff get() = bffRule.bff
    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication
    /**
     * Paths of every request the BFF has received so far, in arrival order; the tests compare this
     * list exactly.
     */
    private val paths get() = bff.calls.map { it.path }

    @Test
    fun warmupRunsOnTheSecondForegroundNotTheFirst() {
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }
        owner.lifecycle.addObserver(ForegroundWarmupObserver(app))
        owner.lifecycle.currentState = Lifecycle.State.STARTED
        shadowOf(Looper.getMainLooper()).idle()
        // The pause gives any first-foreground work time to run before the test checks that no BFF
        // call went out.
        Thread.sleep(300)
        assertTrue(app.isInitialized)
        assertEquals(emptyList<String>(), paths)

        // Dropping to CREATED and back to STARTED is the second foreground entry.
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        owner.lifecycle.currentState = Lifecycle.State.STARTED
        val end = System.currentTimeMillis() + 10_000
        // The warmup finishes asynchronously, so this drains the main looper every 20 ms for up to
        // ten seconds and stops as soon as the session call shows up.
        while ("/device/v1/session" !in paths && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf("/device/v1/init", "/device/v1/challenge", "/device/v1/session"), paths)
    }

    @Test
    fun deviceAuthCompletesAgainstTheBffAndFailsCleanlyOnItsError() = runBlocking {
        assertTrue(DeviceAuthManager.warmup(app))
        // Takes the first three recorded calls, which the warmup is expected to send in init,
        // challenge, session order.
        val (init, challenge, session) = bff.calls
        assertTrue(init.string("public_key")!!.isNotEmpty())
        assertEquals(init.string("device_id"), challenge.string("device_id"))
        assertEquals(init.string("install_id"), session.string("install_id"))

        // The device lost its key pair: the BFF refuses a new key for a device it has bound.
        AppStores.secureStore.prefs.edit().remove("device_auth_private_key").remove("device_auth_public_key").commit()
        assertFalse(DeviceAuthManager.warmup(app))
        assertEquals("/device/v1/init", paths.last())
        // Four calls in total, the earlier three plus the refused init, so warmup stops before any
        // new challenge or session request.
        assertEquals(4, paths.size)
    }
}
