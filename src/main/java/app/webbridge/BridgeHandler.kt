package app.webbridge

import com.welvitra.come.model.BridgeMessage

/**
 * Handler of one bridge action; WebBridge runs it in its scope for each page request or event.
 */
typealias BridgeHandler = suspend (message: BridgeMessage, bridge: WebBridge) -> Unit
