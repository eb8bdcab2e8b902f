/*
 * Captures ApiResponse<Any> for Gson, so data is left as plain parsed JSON values.
 */
package app.session

import com.google.gson.reflect.TypeToken
import com.welvitra.come.model.ApiResponse

class ObjectApiResponseTypeA : TypeToken<ApiResponse<Any>>()
