package app.session

import com.google.gson.reflect.TypeToken
import com.welvitra.come.model.ApiResponse

/**
 * 空响应类型标记
 */
class UnitType : TypeToken<ApiResponse<Unit>>()
