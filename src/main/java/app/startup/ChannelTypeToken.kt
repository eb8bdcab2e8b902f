/*
 * Gson type token that captures the Channel type for generic deserialization.
 */
package app.startup

import com.welvitra.come.model.Channel

class ChannelTypeToken : com.google.gson.reflect.TypeToken<Channel>()
