/*
 * Adapts one delegate object to many interfaces, with the role chosen by an integer code that is
 * fixed at construction. The secondary constructors and fromSettingString pick the code and build
 * a matching delegate. Most methods cast delegate to the one type they need, so calling a method
 * that belongs to another role fails with a ClassCastException. The roles cover a flat header
 * list, drawing-transform helpers, a compare-and-set state flow, a WebView message listener,
 * measurement logging and stored-URI bookkeeping, a one-way binder telemetry call, and providers.
 */
package app.support

import accessibility.NodeProviderApi26
import accessibility.NodeProviderBase

import animation.SpecProvider

import binder.RemoteStub

import bridge.MessageSink

import callbacks.ConnectionListener

import client.ServiceProxy

import compat.ViewControllerCompat

import connection.CallbackRelay

import core.Anchor
import core.DrawTarget
import core.ScopedComponent

import datastore.DataState
import datastore.FailedState
import datastore.FinalState
import datastore.InitialState
import datastore.State
import datastore.UnexpectedState

import graphics.GraphicsErrors
import graphics.ValueSource

import handles.Peer
import handles.PeerHandle

import headers.HeaderList

import holder.Box

import inject.PeerFactory
import inject.PeerSource

import measurement.ConfigKeys
import measurement.EventHost
import measurement.EventRecorder
import measurement.LogChannel
import measurement.LogEventTask
import measurement.LoggingComponent
import measurement.MeasurementService
import measurement.SettingState
import measurement.SettingStates

import model.Node

import peer.PeerCreator

import position.OffsetState

import relay.ListenerHolder

import remote.CallOptions

import scheduling.SchedulerSetup

import util.HeaderRules
import util.ViewController

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.text.TextUtils
import android.view.View
import android.webkit.WebView

import java.lang.reflect.InvocationHandler
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Provider

import kotlinx.coroutines.flow.MutableStateFlow

import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.tasks.TaskCompletionSource

import com.google.android.datatransport.runtime.time.UptimeClock
import com.google.android.datatransport.runtime.time.WallTimeClock

import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.FloatSpringSpec
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.webkit.WebMessageCompat
import androidx.webkit.internal.JavaScriptReplyProxyImpl
import androidx.webkit.internal.WebViewFeatureInternal

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

/**
 * 按 [type] 扮演不同角色的适配器，[delegate] 保存该角色对应的被适配对象
 */
open class SupportAdapter : WebMessageListenerBoundaryInterface, RemoteCall<Any?, Any?>, PeerFactory, ConnectionListener, SpecProvider, Provider<Any>, ValueSource {

    /**
     * The role code. Only the secondary constructor, get() and onLogEvent branch on it; every
     * other method relies on the runtime type of delegate instead.
     */
    @JvmField
    val type: Int

    /**
     * Holds the object being adapted for this role. It stays mutable, so onPostMessage can create
     * a type-3 adapter and fill it in afterwards.
     */
    @JvmField
    var delegate: Any? = null

    constructor(type: Int, delegate: Any?) {
        this.type = type
        this.delegate = delegate
    }

    /**
     * Only codes 9, 14, 16 and 17 get a default delegate here; any other code leaves delegate null
     * until it is assigned.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            9 -> delegate = ArrayList<Any?>(20)
            // The node provider receives this adapter, so its open accessibility hooks
            // (createAccessibilityNodeInfo, findFocus, performAction, addExtraData) are what it
            // consults.
            14 -> delegate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NodeProviderApi26(this) else NodeProviderBase(this)
            // The true flag gives access ordering, so iteration visits the least recently accessed
            // entry first. The initial capacity is 0.
            16 -> delegate = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            // The flow starts at the InitialState singleton, which setState always allows to be
            // replaced.
            17 -> delegate = MutableStateFlow(InitialState.instance)
        }
    }

    constructor(node: Node, options: CallOptions) : this(21, node)

    constructor(enabled: Boolean) : this(20, AtomicBoolean(enabled))

    /**
     * On Android R and later, a ViewController built with code 19 also gets its view property set.
     * Older releases use the compat controller instead.
     */
    constructor(view: View) : this(13, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ViewController(19, view).apply {
        this.view = view
    } else ViewControllerCompat(19, view))

    /**
     * get(index) hands back this spring spec for any index.
     */
    constructor(dampingRatio: Float) : this(18, FloatSpringSpec(dampingRatio, visibilityThreshold = 0.01f))

    companion object {
        @JvmStatic
        fun fromSettingString(s: String?): SupportAdapter {
            // Only a string of exactly one character goes through SettingStates.fromChar. Null,
            // empty or longer input, such as "ab", gives UNINITIALIZED.
            val state = if (!TextUtils.isEmpty(s) && s!!.length <= 1) SettingStates.fromChar(s[0]) else SettingState.UNINITIALIZED
            return SupportAdapter(4, state)
        }
    }

    override fun getValue(): Long = (delegate as OffsetState).value

    /**
     * Sends the TelemetryData delegate as a one-way binder call with transaction code 1 and no
     * reply parcel. It completes the task with null only after transact returns. If transact
     * throws, the parcel is still recycled, but the task is left incomplete.
     */
    override fun accept(client: Any, result: Any) {
        val source = result as TaskCompletionSource<Any?>
        val proxy: RemoteStub = (client as BaseGmsClient<*>).getService() as ServiceProxy
        val request = delegate as TelemetryData
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.descriptor)
        // Writes the non-null marker that precedes a parcelable in the standard AIDL layout.
        parcel.writeInt(1)
        request.writeToParcel(parcel, 0)
        try {
            proxy.remote.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        source.setResult(null)
    }

    /**
     * Obtains a peer from the PeerSource delegate and wraps it; the cast fails unless that object
     * is a Peer.
     */
    override fun wrapPeer(): Any? {
        val peer = (delegate as PeerSource).obtain()
        return PeerHandle(peer as Peer)
    }

    open fun addExtraData(virtualViewId: Int, info: AccessibilityNodeInfoCompat?, key: String?, arguments: Bundle?) {}

    override fun onComplete(cause: Int) {
        (delegate as CallbackRelay).relay(cause)
    }

    override fun onComplete() {
        (delegate as CallbackRelay).relay()
    }

    /**
     * Headers live flat in the delegate list as name, value, name, value. That layout is why
     * removeHeader steps by two and toArray keeps pairs adjacent.
     */
    fun addHeader(name: String, value: String) {
        HeaderRules.append(this, name, value)
    }

    /**
     * Copies the list in stored order, so names sit at even indexes and values at odd ones.
     */
    fun toArray(): HeaderList = HeaderList((delegate as ArrayList<String>).toTypedArray())

    /**
     * Type 15 builds a SchedulerSetup from the Context held in a Box, with fresh wall and uptime
     * clocks on every call. Any other type reads a Context from the Provider delegate and returns
     * its package name; a null package name is turned into a NullPointerException.
     */
    override fun get(): Any {
        return when (type) {
            15 -> {
                val context = (delegate as Box).value as Context
                val clock = WallTimeClock()
                val uptimeClock = UptimeClock()
                SchedulerSetup(context, clock, uptimeClock)
            }
            else -> {
                val provider = delegate as Provider<*>
                (provider.get() as Context).packageName ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }
        }
    }

    /**
     * Lists the features this listener tells WebView it handles.
     */
    override fun getSupportedFeatures(): Array<String> = arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")

    open fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Has no effect beyond the cast, which throws unless delegate is an Anchor.
     */
    fun checkAnchor() {
        delegate as Anchor
    }

    open fun findFocus(focus: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Returns a snapshot of the flow's value, which setState may replace at any moment.
     */
    fun currentState(): State = (delegate as MutableStateFlow<*>).value as State

    /**
     * Shrinks the target size by left+right horizontally and top+bottom vertically, then moves the
     * origin by (left, top). For example, a size of 100x50 inset by (10, 5, 20, 5) becomes 70x40,
     * drawn from (10, 5). A negative dimension is reported, yet the size is still applied.
     */
    fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val target = delegate as DrawTarget
        val transform = target.transform()
        // 尺寸以两个 Float 的位打包在一个 Long 中：高 32 位为宽，低 32 位为高
        val width = Float.fromBits((target.size() shr 32).toInt()) - (right + left)
        val height = Float.fromBits((target.size() and 0xffffffffL).toInt()) - (bottom + top)
        val widthBits = width.toRawBits().toLong()
        // Masks the height bits so the sign extension from toLong cannot overwrite the width held
        // in the high half.
        val size = (height.toRawBits().toLong() and 0xffffffffL) or (widthBits shl 32)
        if (!(Float.fromBits((size shr 32).toInt()) >= 0f && Float.fromBits((size and 0xffffffffL).toInt()) >= 0f)) {
            GraphicsErrors.report("Width and height must be greater than or equal to zero")
        }
        target.setSize(size)
        transform.translate(left, top)
    }

    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    /**
     * Walks the list two slots at a time, comparing names without case. On a match it removes both
     * the name and its value, then steps back two so the pair that shifted into slot i is checked
     * too. Tracing [A,1,b,2,a,3] with "a": index 0 matches and leaves [b,2,a,3]; index 2 matches
     * and leaves [b,2].
     */
    fun removeHeader(name: String) {
        val list = delegate as ArrayList<String>
        var i = 0
        while (i < list.size) {
            if (name.equals(list[i], ignoreCase = true)) {
                list.removeAt(i)
                list.removeAt(i)
                i -= 2
            }
            i += 2
        }
    }

    // 以 pivot（两个 Float 打包成的 Long）为中心缩放
    fun scale(scaleX: Float, scaleY: Float, pivot: Long) {
        // Moving to the pivot, scaling, then moving back keeps the pivot fixed. With pivot (10,20)
        // and scale 2, the point (10,20) maps to itself, while (11,20) maps to (12,20). Reordering
        // these three steps would scale around the origin instead.
        val transform = (delegate as DrawTarget).transform()
        val pivotXBits = (pivot shr 32).toInt()
        val pivotX = Float.fromBits(pivotXBits)
        val pivotYBits = (pivot and 0xffffffffL).toInt()
        transform.translate(pivotX, Float.fromBits(pivotYBits))
        transform.scale(scaleX, scaleY)
        transform.translate(-Float.fromBits(pivotXBits), -Float.fromBits(pivotYBits))
    }

    override fun onPostMessage(view: WebView, message: InvocationHandler, sourceOrigin: Uri, isMainFrame: Boolean, replyProxy: InvocationHandler) {
        val boundary = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageBoundaryInterface::class.java, message) as WebMessageBoundaryInterface
        // The non-null assertion throws if the message carries no port array.
        val ports = boundary.ports!!
        // Each port becomes a type-3 adapter whose delegate is that port's boundary interface.
        val portAdapters = ports.map {
            SupportAdapter(3).apply {
                this.delegate = BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessagePortBoundaryInterface::class.java, it) as WebMessagePortBoundaryInterface
            }
        }
        // When array buffers are supported, payload type 0 is read as a string and type 1 as
        // bytes. Any other payload type yields null, and the message is then dropped silently.
        // Without that support, the legacy string data is used.
        val messageData = if (WebViewFeatureInternal.WEB_MESSAGE_ARRAY_BUFFER.isSupported()) {
            val messagePayload = boundary.messagePayload
            val wmpBoundaryInterface =
                    BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessagePayloadBoundaryInterface::class.java, messagePayload) as WebMessagePayloadBoundaryInterface
            when (wmpBoundaryInterface.type) {
                0 -> WebMessageCompat(wmpBoundaryInterface.asString)
                1 -> WebMessageCompat(wmpBoundaryInterface.asArrayBuffer)
                else -> null
            }
        } else {
            WebMessageCompat(boundary.data)
        }
        if (messageData != null) {
            val replyBoundary: IsomorphicObjectBoundaryInterface =
                    BoundaryInterfaceReflectionUtil.castToSuppLibClass(JsReplyProxyBoundaryInterface::class.java, replyProxy) as JsReplyProxyBoundaryInterface
            // Casts the reply proxy to its boundary interface and fetches or creates the peer
            // attached to it, building a new one through PeerCreator when needed.
            val replyPeer = replyBoundary.getOrCreatePeer(PeerCreator(2, replyBoundary)) as JavaScriptReplyProxyImpl
            // Messages go to the listener inside the ListenerHolder delegate, which must be a
            // MessageSink.
            val sink = (delegate as ListenerHolder).listener as MessageSink
            val dataType = messageData.type
            // String data is delivered as it is and an array buffer as its UTF-8 text; any other
            // type throws.
            if (dataType != 0 && dataType != 1) {
                throw IllegalStateException("Wrong data accessor type detected. " +
                        (if (dataType != 0) (if (dataType != 1) "Unknown" else "ArrayBuffer") else "String") +
                        " expected, but got " + "String")
            }
            sink.onMessage(if (dataType == 1) String(messageData.arrayBuffer, Charsets.UTF_8) else messageData.data)
        }
    }

    /**
     * Validates the name and value before touching the list, so invalid input throws with the
     * headers unchanged. Afterwards, any existing entries with that name, in any case, are
     * replaced by the single new pair.
     */
    fun replaceHeader(name: String, value: String) {
        HeaderRules.checkName(name)
        HeaderRules.checkValue(value, name)
        removeHeader(name)
        HeaderRules.append(this, name, value)
    }

    fun translate(xPx: Float, yPx: Float) {
        (delegate as DrawTarget).transform().translate(xPx, yPx)
    }

    /**
     * Lock-free update by compare-and-set. InitialState and FailedState are always replaced. A
     * DataState is replaced only by a strictly higher version, so with current version 3, a new
     * version 3 is ignored and version 4 wins. FinalState is never replaced. UnexpectedState and
     * any other state throw. If another thread changes the value between the read and the swap,
     * the loop rereads it and decides again.
     */
    fun setState(newState: State) {
        val flow = delegate as MutableStateFlow<Any?>
        var current: Any?
        var next: State
        do {
            current = flow.value
            next = current as State
            if (next !is FailedState && next != InitialState.instance) {
                if (next !is DataState) {
                    if (next is FinalState) {
                        // In a do-while, continue jumps to the condition, which swaps current for
                        // itself. This normally succeeds and ends the loop with the state
                        // unchanged.
                        continue
                    }
                    if (next is UnexpectedState) {
                        throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    }
                    throw NoWhenBranchMatchedException()
                }
                if (newState.version <= next.version) {
                    continue
                }
            }
            next = newState
        } while (!flow.compareAndSet(current, next))
    }

    /**
     * Each branch checks that the service log is active before taking a channel from it. A level
     * of 3 therefore falls through to info.
     */
    fun logEvent(level: Int, event: String?, parameter: List<Any?>, isActive: Boolean, isAppend: Boolean) {
        val component: ScopedComponent = delegate as LoggingComponent

        // Level is 1-based: 1 is verbose, 2 is error, 4 is debug, 5 is warning and any other
        // value is info; isActive wins over isAppend in picking the variant.
        val logger: LogChannel = when (level - 1) {
            0 -> {
                val log = (component.scope as MeasurementService).log
                MeasurementService.requireActive(log)
                log.verbose
            }
            1 -> if (isActive) {
                val log = (component.scope as MeasurementService).log
                MeasurementService.requireActive(log)
                log.activeError
            } else if (isAppend) {
                val log = (component.scope as MeasurementService).log
                MeasurementService.requireActive(log)
                log.error
            } else {
                val log = (component.scope as MeasurementService).log
                MeasurementService.requireActive(log)
                log.detachedError
            }
            3 -> {
                val log = (component.scope as MeasurementService).log
                MeasurementService.requireActive(log)
                log.debug
            }
            4 -> if (isActive) {
                val log = (component.scope as MeasurementService).log
                MeasurementService.requireActive(log)
                log.activeWarning
            } else if (isAppend) {
                val log = (component.scope as MeasurementService).log
                MeasurementService.requireActive(log)
                log.warning
            } else {
                val log = (component.scope as MeasurementService).log
                MeasurementService.requireActive(log)
                log.detachedWarning
            }
            else -> {
                val log = (component.scope as MeasurementService).log
                MeasurementService.requireActive(log)
                log.info
            }
        }

        // With one to three parameters, an argument-taking variant is used. With none, or more
        // than three, only the event text is logged and the parameters are dropped; four
        // parameters, for example, log just the event.
        when (parameter.size) {
            1 -> logger.logArg(parameter[0], event)
            2 -> logger.logArgs(parameter[0], event, parameter[1])
            3 -> logger.logFormat(event, parameter[0], parameter[1], parameter[2])
            else -> logger.log(event)
        }
    }

    /**
     * Type 6 acts on the client side: a non-empty component throws, and otherwise an "_err" event
     * with origin "auto" is recorded with params, without using name. Other types log an error
     * carrying name when the component is empty and a service exists. With a non-empty component,
     * they post a LogEventTask to the host's worker thread.
     */
    fun onLogEvent(component: String?, name: String?, params: Bundle?) {
        when (type) {
            6 -> {
                val recorder = delegate as EventRecorder
                if (!TextUtils.isEmpty(component)) {
                    throw IllegalStateException("Unexpected call on client side")
                }
                recorder.record("auto", "_err", params)
            }
            else -> {
                val host = delegate as EventHost
                if (TextUtils.isEmpty(component)) {
                    val service = host.service
                    if (service != null) {
                        val log = service.log
                        MeasurementService.requireActive(log)
                        log.error.logArg(name, "AppId not known when logging event")
                    }
                } else {
                    host.worker().post(LogEventTask(this, component, name, params))
                }
            }
        }
    }

    /**
     * Must run on the service's worker thread, which checkThread enforces. Nothing is stored while
     * the service is restricted or the bundle is empty. Otherwise, each key's string value becomes
     * a query parameter on path; for example, path "p" with {a="1"} gives "p?a=1". The URI and the
     * current time are then saved for hasStoredUri and isUriExpired.
     */
    fun storeEventUri(bundle: Bundle, path: String?) {
        val service = delegate as MeasurementService
        val worker = service.worker
        val store = service.store
        MeasurementService.requireActive(worker)
        worker.checkThread()
        if (!service.isRestricted()) {
            val uri: String?
            if (bundle.isEmpty()) {
                uri = null
            } else {
                val builder = Uri.Builder()
                builder.path(path)
                for (key in bundle.keySet()) {
                    builder.appendQueryParameter(key, bundle.getString(key))
                }
                uri = builder.build().toString()
            }
            if (!TextUtils.isEmpty(uri)) {
                MeasurementService.requireReady(store)
                store.pendingUri.put(uri)
                val timestamp = store.pendingUriTime
                timestamp.set(System.currentTimeMillis())
            }
        }
    }

    /**
     * True only when a URI is stored and its age is strictly greater than the configured time to
     * live. With a 1000 ms limit and a save at 5000, a check at 6500 sees an age of 1500 and
     * returns true; an age of exactly 1000 returns false.
     */
    fun isUriExpired(): Boolean {
        if (hasStoredUri()) {
            val service = delegate as MeasurementService
            val currentTimeMillis = System.currentTimeMillis()
            val store = service.store
            MeasurementService.requireReady(store)
            if (currentTimeMillis - store.pendingUriTime.get() > service.config.getLong(null, ConfigKeys.STORED_URI_TTL)) {
                return true
            }
        }
        return false
    }

    /**
     * A positive save time is what marks a URI as stored; a time of 0 means none is stored.
     */
    fun hasStoredUri(): Boolean {
        val store = (delegate as MeasurementService).store
        MeasurementService.requireReady(store)
        return store.pendingUriTime.get() > 0L
    }

    /**
     * The index is ignored; every index gets the same spring spec.
     */
    override fun get(index: Int): FloatAnimationSpec = delegate as FloatSpringSpec
}
