/*
 * Navigation event info whose equality compares both the owner and compositeKey.
 */
package app.backhandler

import androidx.navigationevent.NavigationEventInfo

data class BackHandlerInfo(
    val owner: Any,
    val compositeKey: Long,
) : NavigationEventInfo()
