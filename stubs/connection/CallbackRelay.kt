// Stand-in for Play services' ConnectionCallbacks (renamed) that the connection listener forwards to.
package connection

interface CallbackRelay {
    fun relay(cause: Int)
    fun relay()
}
