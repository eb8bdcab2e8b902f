// Stand-in names for androidx.webkit internals used by SupportAdapter: ReplyProxy = the served
// JavaScriptReplyProxyImpl; WebFeatures.messagePayload = the WEB_MESSAGE_ARRAY_BUFFER feature.
package app.support

import androidx.webkit.internal.WebViewFeatureInternal

typealias ReplyProxy = androidx.webkit.internal.JavaScriptReplyProxyImpl

object WebFeatures {
    @JvmField
    val messagePayload = WebViewFeatureInternal.WEB_MESSAGE_ARRAY_BUFFER
}
