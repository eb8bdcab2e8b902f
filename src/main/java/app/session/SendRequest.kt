package app.session

import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.welvitra.come.model.ApiResponse
import java.io.IOException
import okhttp3.Request

/**
 * Sends [request] to the BFF with the access token and device tag, blocking, and parses the body
 * as [type]. Never throws for transport or body faults: they come back as a failed ApiResponse
 * (code -1 without an answer, else the HTTP status), so callers judge `code` alone.
 */
fun <T> sendRequest(request: Request, type: TypeToken<ApiResponse<T>>): ApiResponse<T> {
    // The Authorization and X-Device-Id headers are added only when their value is non-empty;
    // otherwise the request goes out without them.
    val withSession = request.newBuilder().apply {
        TokenStore.getAccessToken()?.takeIf { it.isNotEmpty() }?.let { header("Authorization", "Bearer $it") }
        DeviceIdProvider.getDeviceTag().takeIf { it.isNotEmpty() }?.let { header("X-Device-Id", it) }
    }.build()
    return try {
        BffProvider.client.newCall(withSession).execute().use { response ->
            val body = response.body?.string().orEmpty()
            val parsed = try {
                // Gson returns null for an empty body. That and a malformed body both fall back to
                // the HTTP status line below.
                BffProvider.gson.fromJson<ApiResponse<T>>(body, type.type)
            } catch (e: JsonParseException) {
                null
            }
            // A body that parsed keeps its own code, even under an HTTP error status.
            parsed ?: ApiResponse(code = response.code, msg = response.message)
        }
    } catch (e: IOException) {
        ApiResponse(code = -1, msg = e.message)
    }
}
