// Stand-in for androidx.core's package-private AccessibilityNodeProviderCompat providers (API 19 /
// API 26): platform providers that forward to SupportAdapter's open node callbacks.
package accessibility

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.support.SupportAdapter

/**
 * Text search is not forwarded here, so the platform's default findAccessibilityNodeInfosByText
 * applies, unlike androidx, whose provider forwards it to the compat provider.
 */
open class NodeProviderBase(@JvmField val compat: SupportAdapter) : AccessibilityNodeProvider() {
    override fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfo? =
        compat.createAccessibilityNodeInfo(virtualViewId)?.unwrap()

    override fun findFocus(focus: Int): AccessibilityNodeInfo? = compat.findFocus(focus)?.unwrap()

    override fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean =
        compat.performAction(virtualViewId, action, arguments)
}

class NodeProviderApi26(compat: SupportAdapter) : NodeProviderBase(compat) {
    override fun addExtraDataToAccessibilityNodeInfo(virtualViewId: Int, info: AccessibilityNodeInfo, extraDataKey: String, arguments: Bundle?) {
        compat.addExtraData(virtualViewId, AccessibilityNodeInfoCompat.wrap(info), extraDataKey, arguments)
    }
}
