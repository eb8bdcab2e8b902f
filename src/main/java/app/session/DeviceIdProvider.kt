/*
 * Produces a device ID and hands it out in raw form, with a COME_DEVICE_ prefix, and with a
 * first-launch flag. getDeviceIdentity looks in the secure store first, then the memory cache,
 * then ANDROID_ID or a random UUID, and saves a newly made ID in the background. getDeviceTag only
 * reads the cache or the store, so it returns an empty string until an ID exists.
 */
package app.session

import android.content.Context
import android.provider.Settings
import app.storage.AppStores
import app.webbridge.TraceLogger
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 设备 ID Provider
 *
 * 功能:
 * 1. 提供唯一设备 ID (前缀 COME_DEVICE_)
 * 2. 提供广告 ID 缓存
 * 3. 提供 afId
 * 4. 提供首次启动标志
 */
object DeviceIdProvider {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var deviceIdCache: String? = null
    private var firstLaunchCache: Boolean? = null

    private var cachedAdId: String? = null
    private var afId: String? = null
    val adId: String? get() = cachedAdId

    /**
     * 获取 afId
     */
    fun getAfId(): String {
        return afId ?: AppStores.store.get("af_id", null) ?: ""
    }

    /**
     * 获取设备标签
     */
    fun getDeviceTag(): String {
        val rawId =
            deviceIdCache?.takeIf { it.isNotBlank() } ?: AppStores.secureStore.get("device_id", null)
                ?.takeIf { it.isNotBlank() }?.also { deviceIdCache = it }
                ?: return ""
        return "COME_DEVICE_$rawId"
    }

    /**
     * 获取设备 ID (线程安全)
     */
    @Synchronized
    fun getDeviceIdentity(context: Context): DeviceIdentity {
        val saved = AppStores.secureStore.get("device_id", null)?.takeIf { it.isNotBlank() }
        // If the store is still empty, an ID cached by an earlier call is reused rather than
        // regenerated while its background save is pending.
        val rawDeviceId = saved ?: run {
            deviceIdCache?.takeIf { it.isNotBlank() } ?: synchronized(TraceLogger) {
                val androidId = Settings.Secure.getString(
                    context.contentResolver, Settings.Secure.ANDROID_ID
                )
                // A blank ANDROID_ID, or that one listed value, is replaced by a random UUID.
                if (androidId.isNullOrBlank() || androidId == "9774d56d682e549c") {
                    UUID.randomUUID().toString()
                } else {
                    androidId
                }
            }
        }
        // The flag is fixed at the first call in the process, and later calls keep it even after
        // the ID is saved.
        val isFirstLaunch = firstLaunchCache ?: (saved == null)

        deviceIdCache = rawDeviceId
        firstLaunchCache = isFirstLaunch
        if (saved == null) {
            scope.launch { persistValueAction(2, rawDeviceId) }
        }

        return DeviceIdentity(
            rawDeviceId = rawDeviceId,
            deviceId = "COME_DEVICE_$rawDeviceId",
            isFirstLaunch = isFirstLaunch
        )
    }
}
