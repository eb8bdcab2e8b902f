package app.session

import com.google.gson.reflect.TypeToken

/**
 * 空响应类型标记
 */
class UnitType : TypeToken<Unit>()
