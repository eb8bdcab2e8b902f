/*
 * Reports a guest_login analytics event for a finished guest login, tagged with the response uid,
 * its login status and the first-launch flag.
 */
package app.startup

import app.attribution.AnalyticsTracker
import android.app.Application
import com.welvitra.come.model.GuestLoginResponse

internal suspend fun guestLogin(
    viewModel: MainViewModel,
    response: GuestLoginResponse,
    isFirstLaunch: Boolean,
) {
    // 上报游客登录事件。
    AnalyticsTracker.track(
        context = viewModel.getApplication<Application>(),
        eventName = "guest_login",
        userId = response.uid,
        params =
            mapOf(
                "login_status" to response.loginStatus.toString(),
                "is_first_launch" to isFirstLaunch.toString(),
            ),
    )
}
