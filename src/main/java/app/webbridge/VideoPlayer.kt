package app.webbridge

import F4.TaskRunnable
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.TextureView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.opengles.GL10

/**
 * Plays an alpha video (see [AlphaVideoConfig]) onto a non-opaque TextureView. MediaPlayer decodes
 * on [decoderThread] into the renderer's input texture; the renderer composites colour and alpha
 * with EGL/GLES on [renderThread] into the view's SurfaceTexture. Callbacks run on the main thread:
 * [startedCallback] once playback starts, [callback] on completion, [errorCallback] on any error.
 * Opening the source is queued at construction; [destroy] releases everything.
 */
class VideoPlayer(
    context: Context,
    private val rawResId: Int,
    config: AlphaVideoConfig = AlphaVideoConfig.DEFAULT_PACKED_ALPHA_CONFIG,
    @Volatile var callback: (() -> Any?)? = null,
    @Volatile var startedCallback: (() -> Any?)? = null,
    @Volatile var errorCallback: (() -> Any?)? = null,
) : TextureView.SurfaceTextureListener {
    val tag = "VideoPlayer"

    @Volatile var released = false
    @Volatile var prepared = false
    @Volatile var prepareStarted = false
    @Volatile var mediaPlayer: MediaPlayer? = null
    @Volatile var playbackStarted = false
    @Volatile var playbackStartTime = 0L
    @Volatile var lastFrameTime = 0L
    @Volatile var frameScheduled = false

    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Each thread is started before its Handler is made, because a HandlerThread has no looper
     * until start().
     */
    val decoderThread = HandlerThread("$tag-decoder").apply { start() }
    val renderThread = HandlerThread("$tag-render").apply { start() }
    private val decoderHandler = Handler(decoderThread.looper)
    private val renderHandler = Handler(renderThread.looper)

    var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE
    private var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    private var eglConfig: EGLConfig? = null

    /** The TextureView's output texture that [eglSurface] draws into. */
    @Volatile var surfaceTexture: SurfaceTexture? = null

    /** The Surface the decoder renders into (the renderer's input texture). */
    private var decoderSurface: Surface? = null

    /**
     * Used on the render thread, except setVideoSize, which the decoder thread calls.
     */
    val renderer = AlphaVideoRenderer(config)

    /** Logs the playback position and the age of the last drawn frame every 250 ms until release. */
    val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            // The tick reposts itself only while a MediaPlayer exists and the player is not
            // released; cleanup removes a pending one.
            val mp = mediaPlayer ?: return
            if (released) return
            Log.d(tag, "tick position=${runCatching { mp.currentPosition }.getOrNull()} frameAge=${SystemClock.uptimeMillis() - lastFrameTime}")
            mainHandler.postDelayed(this, 250L)
        }
    }

    init {
        // The application context keeps the queued task from holding an Activity.
        decoderHandler.post(TaskRunnable(4, this, context.applicationContext))
    }

    /** Creates the MediaPlayer on the decoder thread and opens the raw video; prepare waits for a surface. */
    fun openSource(context: Context) {
        val mp = MediaPlayer()
        mediaPlayer = mp
        // MediaPlayer delivers events on the looper of the thread that made it, so this runs on
        // the decoder thread and play can run inline.
        mp.setOnPreparedListener {
            prepared = true
            VideoPlayerTask(this, 2).run() // play
        }
        // Posted so the completion callback runs on the main thread.
        mp.setOnCompletionListener { mainHandler.post(VideoPlayerTask(this, 5)) } // callback
        mp.setOnErrorListener { _, what, extra ->
            onError(what, extra, null)
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        // Called on the decoder thread; the renderer swaps its texel array as a whole.
        mp.setOnVideoSizeChangedListener { _, width, height -> renderer.setVideoSize(width, height) }
        mp.setDataSource(context, Uri.parse("android.resource://${context.packageName}/$rawResId"))
    }

    fun play() {
        // Queued on the decoder thread, so play and pause run in order after openSource.
        decoderHandler.post(VideoPlayerTask(this, 2)) // play
    }

    fun pause() {
        decoderHandler.post(VideoPlayerTask(this, 1)) // pause
    }

    /** Logs the failure and reports it once per call to [errorCallback] on the main thread. */
    fun onError(what: Int, extra: Int, error: Throwable?) {
        Log.e(tag, "video error what=$what extra=$extra", error)
        // released is read when the post runs, so an error after destroy reaches no callback.
        mainHandler.post { if (!released) errorCallback?.invoke() }
    }

    /** Stops and frees the decoder, the renderer and the callbacks; later calls do nothing. */
    fun destroy() {
        if (released) return
        // Set first, so render tasks posted before this bail out; a second destroy returns above.
        released = true
        // Each thread frees its own objects; the main-thread cleanup runs on its own queue.
        decoderHandler.post(VideoPlayerTask(this, 0)) // release the MediaPlayer, quit the decoder thread
        renderHandler.post(VideoPlayerTask(this, 4)) // release(), quit the render thread
        mainHandler.post(VideoPlayerTask(this, 3)) // cleanup()
    }

    /** Main thread: stops the ticks and drops the callbacks. */
    fun cleanup() {
        mainHandler.removeCallbacks(tickRunnable)
        callback = null
        startedCallback = null
        errorCallback = null
    }

    /** Render thread: destroys the EGL window surface of the view's texture. */
    fun releaseSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            // The surface is unbound first so it is not current while it is destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(eglDisplay, eglSurface)
            eglSurface = EGL14.EGL_NO_SURFACE
        }
        surfaceTexture = null
    }

    /** Render thread: frees the renderer, the decoder surface and the whole EGL state. */
    fun release() {
        // Read before releaseSurface unbinds the surface, because GL names can be deleted only
        // while the context is current.
        renderer.release(eglSurface != EGL14.EGL_NO_SURFACE)
        decoderSurface?.release()
        decoderSurface = null
        releaseSurface()
        // An uninitialised display has nothing to destroy or terminate.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(eglDisplay, eglContext)
            EGL14.eglTerminate(eglDisplay)
        }
        eglContext = EGL14.EGL_NO_CONTEXT
        eglDisplay = EGL14.EGL_NO_DISPLAY
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        // All EGL work stays on the render thread. A failure reports what = -1, with the EGL error
        // code as extra.
        renderHandler.post {
            if (released) return@post
            try {
                attachOutput(texture, width, height)
            } catch (t: Throwable) {
                // Wraps every throw of attachOutput, including a failed check or shader link.
                onError(-1, EGL14.eglGetError(), t)
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        renderHandler.post { if (!released) renderer.onSurfaceChanged(null, width, height) }
    }

    /** Detaches the decoder, then frees the EGL surface and the texture on the render thread. */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        decoderHandler.post(VideoPlayerTask(this, 9)) // detach the decoder surface
        // The EGL surface and the texture are freed on the thread that draws into them.
        renderHandler.post(TaskRunnable(2, this, texture))
        // False tells TextureView not to release the texture itself.
        return false
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit

    private fun attachOutput(texture: SurfaceTexture, width: Int, height: Int) {
        // Display, config and context are made once; a new view texture only gets a new window
        // surface.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            // The version array receives the major version at index 0 and the minor version at
            // index 1.
            check(EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) { "eglInitialize failed" }
            // RGBA8888 keeps an alpha channel, so the non-opaque TextureView shows through.
            val attributes = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE,
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            check(EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0) { "no EGL config with alpha" }
            eglConfig = configs[0]
            eglContext = EGL14.eglCreateContext(
                eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0,
            )
        }
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, texture, intArrayOf(EGL14.EGL_NONE), 0)
        check(eglSurface != EGL14.EGL_NO_SURFACE && EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) { "eglMakeCurrent failed" }
        surfaceTexture = texture
        // The input texture and decoder Surface are made once and survive a new view texture.
        if (decoderSurface == null) {
            renderer.onSurfaceCreated(null, null)
            val input = checkNotNull(renderer.input)
            input.setOnFrameAvailableListener {
                // At most one draw is queued: frames that arrive while it is pending don't add
                // another.
                if (!frameScheduled) {
                    frameScheduled = true
                    renderHandler.post(VideoPlayerTask(this, 7)) // draw
                }
            }
            decoderSurface = Surface(input)
        }
        renderer.onSurfaceChanged(null, width, height)
        // The decoder gets the Surface on its own thread after every attach, including a
        // re-attach.
        decoderHandler.post(TaskRunnable(3, this, checkNotNull(decoderSurface)))
    }
}

/**
 * Draws the decoder's external texture with the config's alpha: PACKED_ALPHA takes colour from
 * rgbRegion and alpha from alphaRegion, LUMA_KEY keys alpha from the colour's luma, RAW is opaque.
 * Output is premultiplied for the non-opaque TextureView.
 */
class AlphaVideoRenderer(private val config: AlphaVideoConfig) : GLSurfaceView.Renderer {
    /** The input texture the decoder draws into, made in [onSurfaceCreated]. */
    var input: SurfaceTexture? = null
        private set
    private var textureId = 0
    private var program = 0
    private var width = 0
    private var height = 0
    /**
     * Written from the decoder thread and replaced whole, so the render thread never reads a
     * half-updated pair. Example: 720x1280 gives 1/720, 1/1280.
     */
    @Volatile private var texel = floatArrayOf(1f, 1f)
    private val texMatrix = FloatArray(16)
    /**
     * 32 bytes hold 8 floats, the 4 corners of a full-screen quad drawn as a triangle strip.
     */
    private val quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
        .put(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))

    fun setVideoSize(width: Int, height: Int) {
        // Zero or negative sizes are ignored, so 1/width never divides by zero.
        if (width > 0 && height > 0) texel = floatArrayOf(1f / width, 1f / height)
    }

    override fun onSurfaceCreated(gl: GL10?, eglConfig: javax.microedition.khronos.egl.EGLConfig?) {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        textureId = ids[0]
        GLES20.glBindTexture(OES, textureId)
        // Clamping keeps samples at a region's edge from wrapping into the other half of the
        // frame.
        for ((name, value) in listOf(GLES20.GL_TEXTURE_MIN_FILTER to GLES20.GL_LINEAR, GLES20.GL_TEXTURE_MAG_FILTER to GLES20.GL_LINEAR,
            GLES20.GL_TEXTURE_WRAP_S to GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_TEXTURE_WRAP_T to GLES20.GL_CLAMP_TO_EDGE)) {
            GLES20.glTexParameteri(OES, name, value)
        }
        input = SurfaceTexture(textureId)
        program = GLES20.glCreateProgram()
        for ((type, source) in listOf(GLES20.GL_VERTEX_SHADER to VERTEX, GLES20.GL_FRAGMENT_SHADER to FRAGMENT)) {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            GLES20.glAttachShader(program, shader)
        }
        // Bound before linking, so attribute 0 matches glVertexAttribPointer(0, ...).
        GLES20.glBindAttribLocation(program, 0, "aPosition")
        GLES20.glLinkProgram(program)
        val linked = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0)
        // Throws with the link log; from attachOutput this reaches onError.
        check(linked[0] != 0) { "shader program failed: " + GLES20.glGetProgramInfoLog(program) }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    override fun onDrawFrame(gl: GL10?) {
        val texture = input ?: return
        // The transform matrix is valid only after updateTexImage latches the newest frame.
        texture.updateTexImage()
        texture.getTransformMatrix(texMatrix)
        GLES20.glViewport(0, 0, width, height)
        // Clearing to transparent leaves pixels with no frame see-through.
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(OES, textureId)
        fun at(name: String) = GLES20.glGetUniformLocation(program, name)
        fun bit(flag: Boolean) = if (flag) 1f else 0f
        val c = config
        val rgb = c.rgbRegion
        // With no alphaRegion, alpha is sampled from the colour region.
        val alpha = c.alphaRegion ?: rgb
        GLES20.glUniformMatrix4fv(at("uTexMatrix"), 1, false, texMatrix, 0)
        // Regions are fractions of the frame from the top-left. Example: region (0.5, 0, 0.5, 1)
        // is the right half, so screen centre samples (0.75, 0.5).
        GLES20.glUniform4f(at("uRgbRegion"), rgb.x, rgb.y, rgb.width, rgb.height)
        GLES20.glUniform4f(at("uAlphaRegion"), alpha.x, alpha.y, alpha.width, alpha.height)
        // The shader treats 0 as packed alpha, 1 as luma key and 2 as opaque, so the mode order
        // must match.
        GLES20.glUniform1i(at("uMode"), c.mode.ordinal)
        GLES20.glUniform2f(at("uTexel"), texel[0], texel[1])
        // When the colour is already premultiplied, the shader does not multiply it by alpha
        // again.
        GLES20.glUniform4f(at("uFlags"), bit(c.alphaInverted), bit(c.rgbPremultiplied), bit(c.alphaSampleNearest), bit(c.alphaDenoise))
        // With a positive feather, alpha is eased over threshold..threshold+feather. Example: 0.1
        // and 0.2 turn alpha 0.2 into 0.5. With no feather, alpha below the threshold drops to 0.
        GLES20.glUniform4f(at("uAlphaCut"), c.alphaThreshold, c.alphaFeather, c.lumaThreshold, c.lumaFeather)
        // Only in packed mode: alpha below the first value is zeroed when the mean of its four
        // neighbours is below the second.
        GLES20.glUniform2f(at("uDenoise"), c.alphaDenoiseThreshold, c.alphaDenoiseSupportThreshold)
        quad.position(0)
        GLES20.glEnableVertexAttribArray(0)
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, quad)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    /** Frees the input texture; GL names are deleted only while this thread's context is current. */
    fun release(glCurrent: Boolean) {
        input?.release()
        input = null
        // program is reset to 0, so a second release deletes nothing.
        if (glCurrent && program != 0) {
            GLES20.glDeleteProgram(program)
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        }
        program = 0
    }

    private companion object {
        const val OES = GLES11Ext.GL_TEXTURE_EXTERNAL_OES

        /**
         * Maps quad corners -1..1 to vUv 0..1, e.g. -1 becomes 0 and 1 becomes 1.
         */
        const val VERTEX = """
attribute vec2 aPosition;
varying vec2 vUv;
void main() { vUv = aPosition * 0.5 + 0.5; gl_Position = vec4(aPosition, 0.0, 1.0); }
"""

        // Regions are measured from the top-left. uFlags: inverted, premultiplied, nearest, denoise;
        // uAlphaCut: threshold, feather, luma threshold, luma feather.
        const val FRAGMENT = """
#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vUv;
uniform samplerExternalOES uTexture;
uniform mat4 uTexMatrix;
uniform vec4 uRgbRegion, uAlphaRegion, uFlags, uAlphaCut;
uniform vec2 uTexel, uDenoise;
uniform int uMode;
vec2 frameUv(vec4 r) { return vec2(r.x + vUv.x * r.z, r.y + (1.0 - vUv.y) * r.w); }
vec4 sampleAt(vec2 f) { return texture2D(uTexture, (uTexMatrix * vec4(f.x, 1.0 - f.y, 0.0, 1.0)).xy); }
float alphaAt(vec2 f) {
    if (uFlags.z > 0.5) f = (floor(f / uTexel) + 0.5) * uTexel;
    float a = sampleAt(f).r;
    return uFlags.x > 0.5 ? 1.0 - a : a;
}
void main() {
    vec3 rgb = sampleAt(frameUv(uRgbRegion)).rgb;
    float a = 1.0;
    if (uMode == 0) {
        vec2 f = frameUv(uAlphaRegion);
        a = alphaAt(f);
        if (uFlags.w > 0.5 && a < uDenoise.x) {
            float support = (alphaAt(f + vec2(uTexel.x, 0.0)) + alphaAt(f - vec2(uTexel.x, 0.0))
                + alphaAt(f + vec2(0.0, uTexel.y)) + alphaAt(f - vec2(0.0, uTexel.y))) * 0.25;
            if (support < uDenoise.y) a = 0.0;
        }
    } else if (uMode == 1) {
        a = smoothstep(uAlphaCut.z, uAlphaCut.z + max(uAlphaCut.w, 0.0001), dot(rgb, vec3(0.299, 0.587, 0.114)));
        if (uFlags.x > 0.5) a = 1.0 - a;
    }
    if (uMode != 2) a = uAlphaCut.y > 0.0 ? smoothstep(uAlphaCut.x, uAlphaCut.x + uAlphaCut.y, a) : (a < uAlphaCut.x ? 0.0 : a);
    gl_FragColor = vec4(uFlags.y > 0.5 ? rgb : rgb * a, a);
}
"""
    }
}
