package app.session

import app.storage.AppStores
import com.google.gson.Gson
import com.welvitra.dynamicdisk.R
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/** Where and how the app talks to its BFF (backend for frontend). */
object BffProvider {
    /** Set by the start command and the tests to their local BFF; null means the `bff_url` setting. */
    @Volatile
    var bffUrlOverride: String? = null

    val gson: Gson = Gson()
    val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()
    /**
     * One shared client and Gson serve all BFF calls, so connections are pooled.
     */
    val client: OkHttpClient = OkHttpClient()

    /**
     * The override is read on every call, so setting it takes effect from the next request.
     */
    fun getBffUrl(): String = bffUrlOverride ?: AppStores.context.getString(R.string.bff_url)
}
