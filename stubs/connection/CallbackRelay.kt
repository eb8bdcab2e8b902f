// Stand-in for Play services' ConnectionCallbacks (renamed) that the connection listener forwards to.
package connection

interface CallbackRelay {
    fun relay(p0: Int)
    fun relay()
}
