// Stand-in names: RemoteCall = Play services' served RemoteCall; CallOptions = an unidentified
// options type held with a Node.
package remote

typealias RemoteCall = com.google.android.gms.common.api.internal.RemoteCall<Any?, Any?>

class CallOptions
