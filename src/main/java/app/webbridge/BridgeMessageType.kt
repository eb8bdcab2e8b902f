/*
 * Gives Gson the full BridgeMessage type so handleMessage can deserialize incoming JSON into it.
 */
package app.webbridge

import com.google.gson.reflect.TypeToken
import com.welvitra.come.model.BridgeMessage

class BridgeMessageType : TypeToken<BridgeMessage>()
