/*
 * Calls each UserApi method against the BffRule server. It checks the exact JSON body posted, the
 * parsed response, the headers taken from TokenStore and the device tag, and how a refusal and an
 * unreachable server come back.
 */
package app.session

import bff.BffRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserApiTest {
    @get:Rule
    val bffRule = BffRule()
    private val bff get() = bffRule.bff

    /**
     * Body of the latest call to path as JSON text. Comparisons are exact strings, so key order
     * matters.
     */
    private fun body(path: String) = bff.calls.last { it.path == path }.body.toString()

    @Test
    fun eachCallPostsItsBodyAndReturnsTheParsedResponse() = runBlocking {
        val login = UserApi.guestLogin("dev-1")
        assertEquals(0, login.code)
        assertTrue(login.data!!.accessToken.isNotEmpty())
        assertEquals(0, login.data!!.loginStatus)
        // deviceType 2 and appId 1 appear in the body although the caller passed only the device
        // id.
        assertEquals("""{"deviceId":"dev-1","deviceType":2,"appId":1}""", body("/user/v1/user/guest/login"))

        UserApi.bindAfid("af-1", "ad-1")
        assertEquals(
            """{"afid":"af-1","deviceType":2,"appId":1,"advertisingId":"ad-1"}""",
            body("/user/v1/user/afid/bind"),
        )
        UserApi.bindFcmToken("fcm-1")
        assertEquals("""{"fcmToken":"fcm-1","fcmDeviceType":2,"appId":1}""", body("/user/v1/user/fcmToken/bind"))

        assertEquals(0, UserApi.uploadLegacyFbAttribution(mapOf("fb_campaign" to "c1")).code)
        assertEquals("""{"fb_campaign":"c1"}""", body("/user/attribution/v1/legacy-user-fb"))
        assertEquals(0, UserApi.confirmFbAttribution("k1").code)
        assertEquals("""{"fbKey":"k1"}""", body("/user/attribution/v1/confirm-user-fb"))
        assertEquals(0, UserApi.uploadAttribution(mapOf("utm_source" to "seo")).code)
        // uploadAttribution nests its map under params, while the legacy upload sends its map as
        // the whole body.
        assertEquals("""{"params":{"utm_source":"seo"}}""", body("/user/seo/v1/app/attribution/upload"))
        assertEquals(0, UserApi.upgradeResource("3", "h5").code)
        assertEquals("""{"resource_version":"3","resource_type":"h5"}""", body("/hall/resource/v1/resource-upgrade"))
    }

    @Test
    fun savedTokenAndDeviceTagGoWithLaterCalls() = runBlocking {
        val token = UserApi.guestLogin("dev-2").data!!.accessToken
        TokenStore.saveAccessToken(token)
        // Kind 2 stores the device id that later appears, with the COME_DEVICE_ prefix, in the
        // X-Device-Id header.
        persistValueAction(2, "dev-2")
        UserApi.confirmFbAttribution("k2")
        val headers = bff.calls.last().headers
        assertEquals("Bearer $token", headers.getFirst("Authorization"))
        assertEquals("COME_DEVICE_dev-2", headers.getFirst("X-Device-Id"))
    }

    @Test
    fun failuresComeBackAsCodes() = runBlocking {
        val refused = UserApi.confirmFbAttribution("")
        // A refusal keeps the server's own code and message.
        assertEquals(400, refused.code)
        assertEquals("fbKey required", refused.msg)
        bff.stop()
        // Once the server is stopped, the call returns code -1 instead of throwing.
        assertEquals(-1, UserApi.confirmFbAttribution("k3").code)
    }
}
