/*
 * Result of DeviceIdProvider.getDeviceIdentity: the raw ID, the COME_DEVICE_-prefixed ID and the
 * first-launch flag.
 */
package app.session

data class DeviceIdentity(
    val rawDeviceId: String,
    val deviceId: String,
    val isFirstLaunch: Boolean,
)
