/*
 * Captures ApiResponse<ResourceUpgradeRes>; UserApi.upgradeResource parses its reply with it.
 */
package app.session

import com.google.gson.reflect.TypeToken
import com.welvitra.come.model.ApiResponse
import com.welvitra.come.model.ResourceUpgradeRes

class ResourceUpgradeResponseType : TypeToken<ApiResponse<ResourceUpgradeRes>>()
