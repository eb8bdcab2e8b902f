package app.prefs

import android.content.SharedPreferences
import app.storage.AppStores

/** Read side of the settings store: the same SharedPreferences that AppStores.store writes. */
class AppPreferences private constructor(val prefs: SharedPreferences) {
    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    companion object {
        // Each call wraps the store's current prefs, and no instance is cached.
        fun get(): AppPreferences = AppPreferences(AppStores.store.prefs)
    }
}
