/*
 * Sends JSON POST requests for guest login, ID binding, attribution and resource upgrades to paths
 * under BffProvider.getBffUrl(). Each method builds its request first, then passes it to
 * sendRequest on Dispatchers.IO together with a TypeToken subclass that carries the expected
 * ApiResponse type. Bodies are Gson-serialised maps sent with BffProvider's JSON media type.
 * bindAfid and bindFcmToken discard the response, while the others return it for the caller to
 * inspect.
 */
package app.session

import app.config.AppConfig
import com.welvitra.come.model.ApiResponse
import com.welvitra.come.model.GuestLoginResponse
import com.welvitra.come.model.ResourceUpgradeRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object UserApi {

    /**
     * 游客登录: the device id gets a uid and an access token. A code of 1001 asks for human
     * verification, its data holding the challenge; the retry sends the Turnstile token with that
     * challengeId.
     */
    suspend fun guestLogin(
        deviceId: String,
        turnstileToken: String? = null,
        challengeId: String? = null,
    ): ApiResponse<GuestLoginResponse> {
        // The map keys become the JSON field names; deviceType is always 2, and appId comes from
        // AppConfig.APP_ID.
        val request = Request.Builder().apply {
            url(BffProvider.getBffUrl() + "/user/v1/user/guest/login")
            post(
                BffProvider.gson.toJson(
                    mapOf(
                        "deviceId" to deviceId, "deviceType" to 2, "appId" to AppConfig.APP_ID,
                        "turnstileToken" to turnstileToken, "challengeId" to challengeId,
                    )
                ).toRequestBody(BffProvider.jsonMediaType)
            )
        }.build()
        // Whatever sendRequest returns, including a 1001 challenge, is passed straight back, and
        // nothing here retries.
        return withContext(Dispatchers.IO) { sendRequest(request, GuestLoginResponseType()) }
    }

    /** 绑定 afid 与广告 ID */
    suspend fun bindAfid(afid: String, adid: String) {
        val request = Request.Builder().apply {
            url(BffProvider.getBffUrl() + "/user/v1/user/afid/bind")
            post(
                BffProvider.gson.toJson(
                    mapOf("afid" to afid, "deviceType" to 2, "appId" to AppConfig.APP_ID, "advertisingId" to adid)
                ).toRequestBody(BffProvider.jsonMediaType)
            )
        }.build()
        // The parsed response is discarded, so callers get no result from this bind.
        withContext(Dispatchers.IO) { sendRequest(request, UnitType()) }
    }

    /** 绑定 FCM token */
    suspend fun bindFcmToken(token: String) {
        val request = Request.Builder().apply {
            // This sends the same fixed 2 and appId as bindAfid, but the 2 goes under the key
            // fcmDeviceType.
            url(BffProvider.getBffUrl() + "/user/v1/user/fcmToken/bind")
            post(
                BffProvider.gson.toJson(
                    mapOf("fcmToken" to token, "fcmDeviceType" to 2, "appId" to AppConfig.APP_ID)
                ).toRequestBody(BffProvider.jsonMediaType)
            )
        }.build()
        withContext(Dispatchers.IO) { sendRequest(request, UnitType()) }
    }

    /** 上传 legacy-user-fb 归因（返回完整 ApiResponse 供调用方自判 code） */
    suspend fun uploadLegacyFbAttribution(params: Map<String, Any?>): ApiResponse<Unit> {
        val request = Request.Builder().apply {
            url(BffProvider.getBffUrl() + "/user/attribution/v1/legacy-user-fb")
            // The caller's params map is the entire body, whereas uploadAttribution nests its map
            // under a params key.
            post(BffProvider.gson.toJson(params).toRequestBody(BffProvider.jsonMediaType))
        }.build()
        return withContext(Dispatchers.IO) { sendRequest(request, UnitType()) }
    }

    /** 确认 user-fb 归因（带 fbKey） */
    suspend fun confirmFbAttribution(fbKey: String): ApiResponse<Unit> {
        val request = Request.Builder().apply {
            url(BffProvider.getBffUrl() + "/user/attribution/v1/confirm-user-fb")
            // The body carries only fbKey, with no appId or deviceType.
            post(BffProvider.gson.toJson(mapOf("fbKey" to fbKey)).toRequestBody(BffProvider.jsonMediaType))
        }.build()
        return withContext(Dispatchers.IO) { sendRequest(request, UnitType()) }
    }

    /** SEO 归因上传 */
    suspend fun uploadAttribution(params: Map<String, Any?>): ApiResponse<Unit> {
        val request = Request.Builder().apply {
            url(BffProvider.getBffUrl() + "/user/seo/v1/app/attribution/upload")
            post(BffProvider.gson.toJson(mapOf("params" to params)).toRequestBody(BffProvider.jsonMediaType))
        }.build()
        return withContext(Dispatchers.IO) { sendRequest(request, UnitType()) }
    }

    /** 资源升级 */
    suspend fun upgradeResource(version: String, type: String): ApiResponse<ResourceUpgradeRes> {
        val request = Request.Builder().apply {
            // This body uses snake_case keys, while the user endpoints use camelCase.
            url(BffProvider.getBffUrl() + "/hall/resource/v1/resource-upgrade")
            post(
                BffProvider.gson.toJson(
                    mapOf("resource_version" to version, "resource_type" to type)
                ).toRequestBody(BffProvider.jsonMediaType)
            )
        }.build()
        // ResourceUpgradeResponseType makes the reply's data come back typed as
        // ResourceUpgradeRes.
        return withContext(Dispatchers.IO) { sendRequest(request, ResourceUpgradeResponseType()) }
    }
}
