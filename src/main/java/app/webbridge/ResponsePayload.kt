package app.webbridge

/**
 * The failure of WebBridge.request: the page's error payload, or the timeout's; for a map payload
 * the exception message is its "message".
 */
class ResponsePayload(val payload: Any?) :
    RuntimeException((payload as? Map<*, *>)?.get("message")?.toString())
