// Stand-in name for a javax.inject Provider (dagger Provider<Context>).
package provider

typealias ValueProvider = javax.inject.Provider<*>
