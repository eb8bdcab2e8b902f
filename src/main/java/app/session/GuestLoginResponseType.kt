/*
 * Captures ApiResponse<GuestLoginResponse> for Gson; UserApi.guestLogin parses its reply with it.
 */
package app.session

import com.google.gson.reflect.TypeToken
import com.welvitra.come.model.ApiResponse
import com.welvitra.come.model.GuestLoginResponse

class GuestLoginResponseType : TypeToken<ApiResponse<GuestLoginResponse>>()
