// Stand-in names: DeferredHandler = firebase-components' served Deferred.DeferredHandler;
// Holder = the anonymous completer holder of firebase-common's scheduled future (it holds the future).
package B3

typealias DeferredHandler = com.google.firebase.inject.Deferred.DeferredHandler<Any?>

class Holder(@JvmField val value: Any?)
