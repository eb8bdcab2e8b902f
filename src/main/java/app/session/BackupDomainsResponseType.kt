/*
 * Captures ApiResponse<BackupDomains> as a runtime Gson type despite generic erasure.
 */
package app.session

import com.google.gson.reflect.TypeToken
import com.welvitra.come.model.ApiResponse
import com.welvitra.come.model.BackupDomains

class BackupDomainsResponseType : TypeToken<ApiResponse<BackupDomains>>()
