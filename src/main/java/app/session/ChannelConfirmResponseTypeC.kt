/*
 * Captures ApiResponse<ChannelConfirmRes> as a Gson runtime type, the same as the A, B and D
 * tokens.
 */
package app.session

import com.google.gson.reflect.TypeToken
import com.welvitra.come.model.ApiResponse
import com.welvitra.come.model.ChannelConfirmRes

class ChannelConfirmResponseTypeC : TypeToken<ApiResponse<ChannelConfirmRes>>()
