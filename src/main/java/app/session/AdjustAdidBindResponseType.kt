/*
 * Captures ApiResponse<AdjustAdidBindRes> as a runtime Gson type despite generic erasure.
 */
package app.session

import com.google.gson.reflect.TypeToken
import com.welvitra.come.model.AdjustAdidBindRes
import com.welvitra.come.model.ApiResponse

class AdjustAdidBindResponseType : TypeToken<ApiResponse<AdjustAdidBindRes>>()
