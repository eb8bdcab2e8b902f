package app.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's two key-value stores on SharedPreferences: [store] for settings and web-entry state
 * (read back through AppPreferences), [secureStore] for device_id and the tokens. Bound to the
 * application by [init] from BaseApplication.onCreate.
 */
object AppStores {
    /**
     * lateinit: any use before init throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        private set
    lateinit var store: PrefsStore
        private set
    lateinit var secureStore: PrefsStore
        private set

    fun init(context: Context) {
        // The application context, so the object never holds an activity.
        this.context = context.applicationContext
        store = PrefsStore(this.context.getSharedPreferences("app_store", Context.MODE_PRIVATE))
        // A private file of its own; the platform keystore that would encrypt it is a device.
        secureStore = PrefsStore(this.context.getSharedPreferences("secure_store", Context.MODE_PRIVATE))
    }
}

/** Reads are synchronous; writes land in memory at once and on disk in the background. */
class PrefsStore(val prefs: SharedPreferences) {
    fun get(key: String, default: String?): String? = prefs.getString(key, default)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /**
     * A null value removes the key. apply writes to disk asynchronously.
     */
    fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
