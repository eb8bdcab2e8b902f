// Stand-in for the anonymous completer holder of firebase-common's scheduled future (it holds the future).
package B3

class Holder(@JvmField val value: Any?)
