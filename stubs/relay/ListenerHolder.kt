// Stand-in for androidx.webkit's message-listener adapter field: the app listener it delivers to.
package relay

class ListenerHolder(@JvmField val listener: Any?)
