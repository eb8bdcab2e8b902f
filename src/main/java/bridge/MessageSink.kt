package bridge

/**
 * Receives the string data of a page's web message.
 */
fun interface MessageSink {
    fun onMessage(data: String?)
}
