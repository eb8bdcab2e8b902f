/*
 * Checks DeviceIdProvider and TokenStore across simulated process restarts. forgetSessionMemory
 * nulls their in-memory fields by reflection, so the next read must come from AppStores, and
 * eventually waits out background writes. persistValueAction is checked kind by kind, including
 * which store each value lands in.
 */
package app.session

import app.prefs.AppPreferences
import app.storage.AppStores
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Forgets what DeviceIdProvider and TokenStore keep in memory, as a new process would. */
fun forgetSessionMemory() {
    for ((target, names) in listOf(
        DeviceIdProvider to listOf("deviceIdCache", "firstLaunchCache"),
        TokenStore to listOf("accessToken", "freshToken", "loggedOutCache"),
    )) {
        // Looks up each named private field on the object's class and sets it to null. A renamed
        // field makes getDeclaredField throw NoSuchFieldException, which fails every test that
        // calls this.
        names.forEach { target.javaClass.getDeclaredField(it).apply { isAccessible = true }.set(target, null) }
    }
}

/** Waits for a background store write. */
fun eventually(check: () -> Boolean) {
    // Polls every 10 ms for up to 3 seconds, then asserts once more so that a timeout fails
    // instead of passing silently.
    val end = System.currentTimeMillis() + 3000
    while (!check() && System.currentTimeMillis() < end) Thread.sleep(10)
    assertTrue(check())
}

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    @Before
    fun newProcess() = forgetSessionMemory()

    @Test
    fun deviceIdIsKeptPersistedAndFirstLaunchHoldsForTheProcess() {
        val app = RuntimeEnvironment.getApplication()
        val first = DeviceIdProvider.getDeviceIdentity(app)
        assertTrue(first.isFirstLaunch)
        // The public id is the raw id with the COME_DEVICE_ prefix.
        assertEquals("COME_DEVICE_" + first.rawDeviceId, first.deviceId)
        // A second call in the same process returns an equal identity.
        assertEquals(first, DeviceIdProvider.getDeviceIdentity(app))
        eventually { AppStores.secureStore.get("device_id", null) == first.rawDeviceId }
        // The stored id now exists, yet this process keeps its first-launch answer.
        assertTrue(DeviceIdProvider.getDeviceIdentity(app).isFirstLaunch)
        assertEquals(first.deviceId, DeviceIdProvider.getDeviceTag())

        forgetSessionMemory()
        // Once memory is cleared, the raw id comes back from the secure store and the launch no
        // longer counts as the first.
        val next = DeviceIdProvider.getDeviceIdentity(app)
        assertEquals(first.rawDeviceId, next.rawDeviceId)
        assertFalse(next.isFirstLaunch)
    }

    @Test
    fun deviceTagIsEmptyWithoutAnId() {
        // No id has been read in this process, so the tag is an empty string rather than the bare
        // prefix.
        assertEquals("", DeviceIdProvider.getDeviceTag())
    }

    @Test
    fun tokenRoundTripAndLogoutFlag() = runBlocking {
        TokenStore.saveAccessToken("tok-1")
        assertFalse(TokenStore.loggedOut)
        forgetSessionMemory()
        assertEquals("tok-1", TokenStore.getAccessToken())

        // Saving an empty token records a logout. loggedOut flips at once, while the
        // UserStore_isLogout flag is written in the background.
        TokenStore.saveAccessToken("")
        assertTrue(TokenStore.loggedOut)
        eventually { AppStores.store.getBoolean("UserStore_isLogout", false) }
        forgetSessionMemory()
        assertTrue(TokenStore.loggedOut)
        assertEquals("", TokenStore.getAccessToken())
    }

    @Test
    fun persistValueActionKeyPerKind() = runBlocking {
        // Kind 0 writes af_id, and a null value is stored as an empty string.
        persistValueAction(0, null)
        persistValueAction(1, "fcm-1")
        // Kind 2 writes to the secure store only; the plain store gets no device_id.
        persistValueAction(2, "dev-1")
        persistValueAction(3, "https://127.0.0.1/top")
        persistValueAction(7, "12345")
        assertEquals("", AppStores.store.get("af_id", null))
        assertEquals("fcm-1", AppStores.store.get("fcm_token", null))
        assertEquals("dev-1", AppStores.secureStore.get("device_id", null))
        assertNull(AppStores.store.get("device_id", null))
        // WebEntryInfo reads these two back through AppPreferences.
        assertEquals("https://127.0.0.1/top", AppPreferences.get().getString("web_last_top_url", null))
        assertEquals("12345", AppPreferences.get().getString("web_last_renderer_gone_at", null))
    }
}
