/*
 * Runs one deferred action chosen by the integer kind: 0 through 17 each have their own branch,
 * and every other value takes the last one. Each branch casts target and argument to the types it
 * needs. A caller that pairs a kind with the wrong objects gets a ClassCastException only when
 * run() executes, not at construction. Several branches catch failures and pass them to a future,
 * a completion source or an error callback instead of letting them escape.
 */
package F4

import com.google.firebase.inject.Deferred.DeferredHandler
import concurrent.Holder
import app.webbridge.OpenSourceAction
import kotlinx.coroutines.CancellableContinuation
import contentcapture.ViewTranslationHelperMethods
import notification.IntentHandler
import app.webview.Confirmation
import com.google.android.gms.tasks.TaskCompletionSource
import concurrent.Completer
import contentcapture.ContentCaptureManager
import futures.Callback
import app.webbridge.VideoPlayer
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.StrictMode
import android.util.LongSparseArray
import android.view.Surface
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import events.DispatchTask
import events.Dispatcher
import events.Event
import futures.ForwardingFuture
import futures.FutureUtils
import app.startup.StateAction
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ImageDownload
import app.webview.WebRecovery
import components.Accumulator
import components.DeferredProvider
import concurrent.SettableFuture
import concurrent.ThreadConfig
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import com.google.firebase.inject.Provider
import lifecycle.Watcher

/**
 * Kind selects the branch in run(), and target and argument are untyped until that branch casts
 * them.
 */
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any,
    @JvmField val argument: Any,
) : Runnable {

    /**
     * Builds a kind 6 task. The marker parameter is accepted but not stored.
     */
    constructor(future: ForwardingFuture<Any?>, input: ListenableFuture<*>, marker: Int) : this(6, future, input)

    override fun run() {
        when (kind) {
            0 -> {
                // Resumes the continuation with Unit on the current thread instead of dispatching
                // it again through the wrapper.
                with(target as CancellableContinuation<Unit>) { (argument as HandlerWrapper).resumeUndispatched(Unit) }
            }
            1 -> {
                ViewTranslationHelperMethods.doTranslation(target as ContentCaptureManager, argument as LongSparseArray<*>)
            }
            2 -> {
                val player = target as VideoPlayer
                val texture = argument as SurfaceTexture
                // The player's surface is released only if this texture is still the player's
                // current one. The texture itself is released either way.
                if (player.surfaceTexture === texture) {
                    player.releaseSurface()
                }
                texture.release()
            }
            3 -> {
                val player = target as VideoPlayer
                val surface = argument as Surface
                // Does nothing once the player is released. Otherwise prepareAsync is started at
                // most once, guarded by the prepareStarted flag, and any exception goes to onError
                // with -1 and 0.
                if (!player.released) {
                    try {
                        val mediaPlayer: MediaPlayer = checkNotNull(player.mediaPlayer)
                        mediaPlayer.setSurface(surface)
                        if (!player.prepareStarted) {
                            player.prepareStarted = true
                            mediaPlayer.prepareAsync()
                        }
                    } catch (e: Exception) {
                        player.onError(-1, 0, e)
                    }
                }
            }
            4 -> {
                val player = target as VideoPlayer
                val context = argument as Context
                // Like kind 3, this is skipped after release, and exceptions are reported to the
                // player's onError rather than thrown.
                if (!player.released) {
                    val action: () -> Any? = OpenSourceAction(10, player, context)
                    try {
                        action.invoke()
                    } catch (e: Exception) {
                        player.onError(-1, 0, e)
                    }
                }
            }
            5 -> {
                val dispatcher = target as Dispatcher
                val event = argument as Event
                // Delivery happens later, on the dispatcher's own executor, not on the thread
                // running this task.
                dispatcher.executor.execute(DispatchTask(event, dispatcher))
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val future = target as ForwardingFuture<Any?>
                val input: Future<*> = argument as ListenableFuture<*>
                try {
                    // A cancelled input cancels the future without interrupting it, after the
                    // input reference is cleared. Otherwise getDone reads the finished input, and
                    // an ExecutionException is unwrapped so the future receives the original
                    // cause.
                    if (input.isCancelled) {
                        future.inputFuture = null
                        future.cancel(false)
                    } else {
                        try {
                            FutureUtils.getDone(input)
                        } catch (e: ExecutionException) {
                            future.setException(e.cause)
                        } catch (e: Throwable) {
                            future.setException(e)
                        }
                    }
                } finally {
                    // Runs in every path, including after cancellation or after an exception was
                    // set.
                    future.set(null)
                }
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                (target as ForwardingFuture<Any?>).set(argument as Callback)
            }
            8 -> {
                (target as IntentHandler).handle(argument as Intent)
            }
            9 -> {
                val messaging = target as FirebaseMessaging
                val source = argument as TaskCompletionSource<Any?>
                FirebaseMessaging.store
                try {
                    // The result of messaging.a() completes the source. An Exception thrown
                    // instead fails the source.
                    source.setResult(messaging.a())
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            10 -> {
                val request = target as ImageDownload
                val source = argument as TaskCompletionSource<Any?>
                try {
                    // The download runs on the thread executing this task. Its result or Exception
                    // completes the source.
                    source.setResult(request.blockingDownload())
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            11 -> {
                val webView = target as WebView
                val url = argument as String
                val onResult: (String) -> Any? = StateAction(url, 1)
                // The script returns the page's href, readyState, body child count (-1 when there
                // is no body) and title as a JSON string, or an error field if reading them
                // throws. The callback receives that value as evaluateJavascript delivers it.
                webView.evaluateJavascript("(function() {\n    try {\n        return JSON.stringify({\n            href: String(window.location.href),\n            readyState: String(document.readyState),\n            bodyChildren: document.body ? document.body.childElementCount : -1,\n            title: document.title || ''\n        });\n    } catch (e) {\n        return JSON.stringify({ error: String(e) });\n    }\n})();") { result ->
                    onResult.invoke(result)
                }
            }
            12 -> {
                val recovery = target as WebRecovery
                val failedUrl = argument as String
                val webView: WebView = recovery.currentWebView()
                // Traces the current WebView, tagged with the failed URL, before the same
                // page-state script is run with a Confirmation callback.
                recovery.traceCurrentWebViewSnapshot("confirmWhiteScreen", webView, "failedUrl=" + failedUrl)
                val onResult: (String) -> Any? = Confirmation(recovery, failedUrl, webView, 1)
                webView.evaluateJavascript("(function() {\n    try {\n        return JSON.stringify({\n            href: String(window.location.href),\n            readyState: String(document.readyState),\n            bodyChildren: document.body ? document.body.childElementCount : -1,\n            title: document.title || ''\n        });\n    } catch (e) {\n        return JSON.stringify({ error: String(e) });\n    }\n})();") { result ->
                    onResult.invoke(result)
                }
            }
            13 -> {
                val provider = target as DeferredProvider
                val supplier = argument as Provider<Any?>
                // A provider accepts only one supplier. Any later call finds delegate no longer
                // EMPTY and throws.
                if (provider.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Swap in the supplier and take the pending handler in one step
                val handler: DeferredHandler<Any?>? = synchronized(provider) {
                    val pending = provider.handler
                    provider.handler = null
                    provider.delegate = supplier
                    pending
                }
                // The pending handler receives the supplier; the non-null assertion throws if no
                // handler was pending at the moment of the swap.
                handler!!.handle(supplier)
            }
            14 -> {
                val accumulator = target as Accumulator
                val supplier = argument as Provider<Any?>
                synchronized(accumulator) {
                    // A null values list means the results are not being collected yet, so the
                    // supplier is queued unresolved. Otherwise it is resolved immediately with
                    // get(). Both paths hold the accumulator's lock.
                    if (accumulator.values == null) {
                        accumulator.pending.add(supplier)
                    } else {
                        accumulator.values.add(supplier.get())
                    }
                }
            }
            15 -> {
                val config = target as ThreadConfig
                val task = argument as Runnable
                // The priority and the optional StrictMode policy apply to the current thread and
                // remain in effect after the task returns.
                android.os.Process.setThreadPriority(config.threadPriority)
                val policy: StrictMode.ThreadPolicy? = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                task.run()
            }
            16 -> {
                val callable = target as Callable<*>
                val completer: Completer = (argument as Holder).value as SettableFuture
                try {
                    // Any Exception from call() fails the future. Errors are not caught and
                    // propagate out of run().
                    completer.set(callable.call())
                } catch (e: Exception) {
                    completer.setException(e)
                }
            }
            17 -> {
                val service: JobService = target as JobInfoSchedulerService
                val params = argument as JobParameters
                JobInfoSchedulerService::class.java
                // Passing false to jobFinished tells JobScheduler the job does not need
                // rescheduling.
                service.jobFinished(params, false)
            }
            else -> {
                val watcher = target as Watcher
                val lifecycle = argument as Lifecycle
                // A disposed watcher is never attached. Otherwise it records the lifecycle before
                // registering as its observer.
                if (!watcher.disposed) {
                    watcher.observedLifecycle = lifecycle
                    lifecycle.addObserver(watcher)
                }
            }
        }
    }
}
