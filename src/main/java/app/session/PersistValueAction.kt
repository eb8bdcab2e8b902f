/*
 * Stores v under the key that kind selects; only kind 2 uses the secure store, and any kind
 * outside 0 to 3 writes the last key.
 */
package app.session

import app.storage.AppStores

/**
 * 按 kind 把值写入对应的存储键。
 */
suspend fun persistValueAction(kind: Int, v: String?) {
    when (kind) {
        0 -> AppStores.store.put("af_id", v ?: "")
        1 -> AppStores.store.put("fcm_token", v ?: "")
        2 -> AppStores.secureStore.put("device_id", v)
        3 -> AppStores.store.put("web_last_top_url", v)
        else -> AppStores.store.put("web_last_renderer_gone_at", v)
    }
}
