// Stand-in for the anonymous completer holder of firebase-common's scheduled future (it holds the future).
package concurrent

class Holder(@JvmField val value: Any?)
