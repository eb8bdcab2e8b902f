// Stand-in name: RequestListener = a javax.inject Provider (dagger Factory).
package parcel

typealias RequestListener = javax.inject.Provider<Any>
