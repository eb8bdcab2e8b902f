package app.startup

import android.app.Application
import android.os.SystemClock
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.attribution.AFDataStore
import app.attribution.startAppsFlyer
import app.risk.HumanVerificationChallenge
import app.risk.HumanVerificationResult
import app.risk.RiskCollector
import app.risk.TurnstileVerifier
import app.session.DeviceIdProvider
import app.session.TokenStore
import app.session.UserApi
import app.session.persistValueAction
import app.util.ValueConverter
import app.webbridge.DiagnosticReporter
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The start-up gate, created by MainActivity: attribution, then the guest login (through a human
 * verification round when the BFF asks for one) and the start-up tasks. uiState goes from Pending to
 * HumanVerification and Ready; the home route opens once it is Ready.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val state = MutableStateFlow(UiState.of(Pending, true))
    val uiState: StateFlow<UiState> = state

    var isFirstLaunch = false
    var attributionPending = false

    /** The current verification round; HumanVerification.attempt and its blank guard carry it. */
    var humanVerificationAttempt = 0
        private set

    /** Runs the BFF's challenges in an off-screen WebView, made at the first challenge. */
    val verifier by lazy { TurnstileVerifier(WebView(application)) }

    private var verification: HumanVerificationResult? = null
    /**
     * Completed by the first successful guest login only. Later complete calls are ignored, so
     * every awaitToken sees that token.
     */
    private val accessToken = CompletableDeferred<String>()
    /**
     * A concurrent map, since a stage may start and end on different threads.
     */
    private val stageStarts = ConcurrentHashMap<String, Long>()

    /** Any start-up step that throws ends in StartupFailureHandler kind 1. */
    private val onFailure = CoroutineExceptionHandler { _, e -> StartupFailureHandler(this, 1)(e) }

    init {
        // With onFailure, a throw in attribution or any start-up task reaches
        // StartupFailureHandler instead of crashing.
        viewModelScope.launch(onFailure) {
            reduce(ValueConverter.SET_LOADING_TRUE)
            startupAttribution(this@MainViewModel, application)
            RiskCollector.scheduleCollect(application, viewModelScope, "startup", "app_start")
            startupTask(1, this@MainViewModel)
        }
    }

    /**
     * update may run the reducer more than once under concurrent changes, so reducers must have no
     * side effects.
     */
    fun setState(reducer: (UiState) -> UiState) = state.update(reducer)

    /** Applies one of the (Any?) -> Any? reducers: StateAction, StartupFailureHandler, ValueConverter. */
    private fun reduce(action: (Any?) -> Any?) = setState { action(it) as UiState }

    /** Starts attribution: AppsFlyer is on; Adjust, the ad id's path, is off. */
    fun attribute(isFirstLaunch: Boolean, adid: String?) {
        startAppsFlyer(getApplication<Application>())
    }

    fun logStart(stage: String) {
        stageStarts[stage] = SystemClock.elapsedRealtime()
    }

    fun logEnd(stage: String) {
        // An end without a start, or a second end, logs nothing.
        val start = stageStarts.remove(stage) ?: return
        // elapsedRealtime is monotonic, so changes to the wall clock do not skew the cost.
        Log.i("MainViewModel", "stage $stage cost=${SystemClock.elapsedRealtime() - start}ms")
    }

    /** Reports the failure and opens the gate, so the web page and its error screen take over. */
    fun reportStartupFailure(reason: String) {
        DiagnosticReporter.report(reason, null)
        reduce(StateAction(reason, 0))
    }

    /** The guest login's access token, waiting up to [seconds]; "" when none came. */
    suspend fun awaitToken(seconds: Int): String = withTimeoutOrNull(seconds * 1000L) { accessToken.await() } ?: ""

    suspend fun applyToken(token: String) = TokenStore.saveAccessToken(token)

    /**
     * Logs in as a guest, with the last verification token if there is one. A challenge (code 1001)
     * starts a verification round; a login runs the remaining start-up tasks.
     */
    suspend fun refreshSession() {
        // Read once, so token and challengeId come from the same verification result.
        val passed = verification
        val deviceId = DeviceIdProvider.getDeviceIdentity(getApplication()).deviceId
        val response = UserApi.guestLogin(deviceId, passed?.token, passed?.challengeId)
        val data = response.data
        // 1001 with data starts a challenge; 1001 without data falls through to the check and
        // fails.
        if (response.code == 1001 && data != null) {
            return askForVerification(HumanVerificationChallenge(data.challengeId, data.requestId, data.extra))
        }
        // Throws IllegalStateException; under onFailure this ends in StartupFailureHandler.
        check(response.code == 0 && data != null) { "guest login failed code=${response.code} msg=${response.msg}" }
        // Completed before the remaining tasks, so awaitToken waiters can proceed at once.
        accessToken.complete(data.accessToken)
        guestLogin(this, data, isFirstLaunch)
        startupTask(0, this)
        startupTask(3, this)
        startupTask(4, this)
    }

    /** Retries the guest login once a verification round has brought a token. */
    suspend fun retryLoad() {
        reduce(ValueConverter.SET_LOADING_TRUE)
        startupTask(1, this)
    }

    /**
     * Binds the push token when the messaging service gives one, then sends the first launch's
     * pending attribution reports (SEO, legacy user-fb, and the user-fb confirm with the conversion
     * data's fbKey) once the session exists and the conversion data has come.
     */
    suspend fun syncState() {
        // Fetched on IO. Any failure is swallowed, and the bind is skipped.
        withContext(Dispatchers.IO) { runCatching { FirebaseMessaging().a() } }.onSuccess { token ->
            persistValueAction(1, token)
            UserApi.bindFcmToken(token)
        }
        if (!attributionPending) return
        // Cleared before the launch, so the reports are sent at most once even if syncState runs
        // again.
        attributionPending = false
        // AppsFlyer's conversion data often comes after the session: the reports wait for it, not the gate.
        viewModelScope.launch {
            // Waits up to 60 s for the first non-null conversion data. With none, the reports are
            // dropped, and the flag is already cleared.
            val params = withTimeoutOrNull(60_000) { AFDataStore.conversionFlow.filterNotNull().first() } ?: return@launch
            val response = UserApi.uploadAttribution(params)
            val legacy = UserApi.uploadLegacyFbAttribution(params)
            Log.i("MainViewModel", "attribution upload code=${response.code} legacy-user-fb code=${legacy.code}")
            (params["fbKey"] as? String)?.let { Log.i("MainViewModel", "confirm-user-fb code=${UserApi.confirmFbAttribution(it).code}") }
        }
    }

    fun finishStartup() = reduce(StateAction("guest_login_success", 0))

    private fun askForVerification(challenge: HumanVerificationChallenge) {
        // Incremented before the gate changes, so the new state carries this round's number.
        humanVerificationAttempt++
        reduce(StartupFailureHandler(this, 0))
        // Captured, so the guard keeps this round even if a later challenge raises the count.
        val round = humanVerificationAttempt
        viewModelScope.launch { startupBlankGuardMain(this@MainViewModel, round) }
        verifier.start(challenge) { result ->
            if (result.isSuccess) {
                // Stored before the retry, so refreshSession sends this token and challengeId.
                verification = result
                viewModelScope.launch(onFailure) { startupTask(2, this@MainViewModel) }
            } else {
                // The gate's blank guard still opens it; the web page loads without the login.
                Log.w("MainViewModel", "human verification failed ${result.errorCode} ${result.errorMessage}")
            }
        }
    }
}
