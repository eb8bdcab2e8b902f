// Stand-in names: ParcelRequest = Play services' served TelemetryData; RequestListener = a
// javax.inject Provider (dagger Factory).
package parcel

typealias ParcelRequest = com.google.android.gms.common.internal.TelemetryData
typealias RequestListener = javax.inject.Provider<Any>
