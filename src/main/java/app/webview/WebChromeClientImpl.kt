/*
 * Relays WebChromeClient events from a WebView to the WebChromeClientCallbacks bundle given at
 * construction, adding log traces for window creation, custom views and file choosers. Progress,
 * custom-view show and hide, and file-chooser requests are forwarded to the callbacks. Window
 * creation is only logged and snapshotted, then left to the base class.
 */
package app.webview

import android.net.Uri
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class WebChromeClientImpl(
    private val callbacks: WebChromeClientCallbacks
) : WebChromeClient() {
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        val hitTestResult = view.hitTestResult
        val hitTestExtra = hitTestResult.extra ?: ""
        var windowTrace = "url=" + hitTestExtra +
            " isDialog=" + isDialog +
            " isUserGesture=" + isUserGesture +
            " current=" + view.url +
            " original=" + view.originalUrl
        Log.i("onCreateWindow", windowTrace)
        callbacks.logSnapshot("onCreateWindow", view, "hitTestType=" + hitTestResult.type + " hitUrl=" + hitTestExtra)
        // The base WebChromeClient returns false here, so no new window is opened for the request.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onHideCustomView() {
        Log.i("webTrace", "onHideCustomView")
        callbacks.onHideCustomView()
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        callbacks.onProgressChanged(newProgress)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // A null view cannot be shown, so the callback is told at once that the custom view is
        // hidden, and the callbacks bundle never sees the request.
        if (view == null) {
            callback?.onCustomViewHidden()
        } else {
            Log.i("webTrace", "onShowCustomView hash=" + System.identityHashCode(view))
            callbacks.onShowCustomView(view, callback)
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        Log.i("webTrace",
            "onShowFileChooser mode=" + fileChooserParams.mode +
                " accept=" + fileChooserParams.acceptTypes.joinToString() +
                " capture=" + fileChooserParams.isCaptureEnabled)
        callbacks.logSnapshot(
            "onShowFileChooser",
            webView,
            "mode=" + fileChooserParams.mode +
                " accept=" + fileChooserParams.acceptTypes.joinToString() +
                " capture=" + fileChooserParams.isCaptureEnabled
        )
        // The callbacks decide the result. Under the WebChromeClient contract, returning true
        // commits the app to calling filePathCallback later, with null if the user cancels.
        return callbacks.onShowFileChooser(filePathCallback, fileChooserParams)
    }
}
