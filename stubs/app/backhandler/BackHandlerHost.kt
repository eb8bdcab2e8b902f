// Stand-in for activity-compose's internal BackHandlerCompat: the host a committed back gesture
// is forwarded to.
package app.backhandler

fun interface BackHandlerHost {
    fun onBack()
}
