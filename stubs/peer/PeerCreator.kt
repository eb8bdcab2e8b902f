// Stand-in for androidx.webkit's merged peer-creating lambda: kind 2 builds the JavaScript reply
// proxy for a boundary reply handle.
package peer

import androidx.webkit.internal.JavaScriptReplyProxyImpl
import java.util.concurrent.Callable
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface

class PeerCreator(@JvmField val kind: Int, @JvmField val target: Any) : Callable<Any> {
    override fun call(): Any = JavaScriptReplyProxyImpl(target as JsReplyProxyBoundaryInterface)
}
