// Stand-in for an unidentified library's peer factory and the source it takes peers from.
package inject

interface PeerFactory {
    fun wrapPeer(): Any?
}

fun interface PeerSource {
    fun obtain(): Any?
}
