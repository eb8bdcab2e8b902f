// Stand-in name for androidx.webkit's served boundary-interface cast helper.
package webkit

import java.lang.reflect.InvocationHandler
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

object BoundaryCasts {
    /** A proxy of [iface] over the WebView's handler, or null for a null handler. */
    @JvmStatic
    fun castTo(iface: Class<*>, handler: InvocationHandler?): Any? =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(iface, handler)
}
