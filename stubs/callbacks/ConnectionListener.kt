// Stand-in for Play services' BaseGmsClient connection callbacks (renamed): suspended with a cause,
// or connected.
package callbacks

interface ConnectionListener {
    fun onComplete(cause: Int)
    fun onComplete()
}
