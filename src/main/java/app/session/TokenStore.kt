/*
 * Keeps the access token and the logout flag in memory in front of the secure store and the plain
 * store. saveAccessToken sets both in memory, writes the token to the secure store and writes the
 * flag in a background coroutine. The getters read memory first and fall back to storage, but only
 * getAccessToken caches what it reads.
 */
package app.session

import android.util.Log
import app.storage.AppStores
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Token 存储
 *
 * 功能:
 * 1. 管理 access_token 缓存
 * 2. 管理 fresh_token 读取
 * 3. 管理登录状态
 */
object TokenStore {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var accessToken: String? = null
    private var freshToken: String? = null
    private var loggedOutCache: Boolean? = null

    var authState: ViewState = ViewState.Unknown

    /**
     * 获取内存里的 access_token
     * 如果为空,从 secureStore 读取
     */
    fun getAccessToken(): String? {
        return accessToken ?: AppStores.secureStore.get("access_token", null)
            .also { accessToken = it }
    }

    /**
     * 获取 fresh_token
     * 内存为空时从 secureStore 读取,不回写内存
     */
    fun getFreshToken(): String? {
        return freshToken ?: AppStores.secureStore.get("fresh_token", null)
    }

    /**
     * 判断是否已登出
     */
    val loggedOut: Boolean
        get() = loggedOutCache ?: AppStores.store.getBoolean("UserStore_isLogout", false)

    /**
     * 保存新的 access_token
     */
    suspend fun saveAccessToken(token: String) {
        Log.d("webCheck", "saveAccessToken hasToken=${token.isNotEmpty()}")
        // An empty token counts as a logout, so saving "" marks the user as logged out.
        val isLogout = token.isEmpty()
        loggedOutCache = isLogout
        scope.launch { AppStores.store.put("UserStore_isLogout", isLogout) }
        accessToken = token

        AppStores.secureStore.put("access_token", token)
    }
}
