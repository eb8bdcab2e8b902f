package bridge

/**
 * Receives a page's web message as text (an array buffer as its UTF-8 text).
 */
fun interface MessageSink {
    /**
     * data may be null, so implementations must accept it.
     */
    fun onMessage(data: String?)
}
