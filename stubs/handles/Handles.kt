// Stand-in for an unidentified library's peer object and the handle that wraps it.
package handles

open class Peer

class PeerHandle(@JvmField val peer: Peer)
