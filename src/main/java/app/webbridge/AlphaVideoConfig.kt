/*
 * Describes where a video frame keeps its colour and alpha and how alpha is thresholded, feathered
 * and denoised, and checks these values when the object is built. The init block rejects alpha
 * threshold, feather and denoise values outside [0, 1]. It also rejects a packed-alpha config with
 * no alpha region. The luma threshold and feather are not range-checked. The presets split the
 * frame side by side or top and bottom into colour and alpha halves, or pick luma keying or raw
 * mode.
 */
package app.webbridge

data class AlphaVideoConfig(
    @JvmField val mode: AlphaVideoMode,
    @JvmField val rgbRegion: NormalizedRect = NormalizedRect.FULL,
    @JvmField val alphaRegion: NormalizedRect? = null,
    @JvmField val alphaInverted: Boolean = false,
    @JvmField val rgbPremultiplied: Boolean = false,
    @JvmField val alphaSampleNearest: Boolean = false,
    @JvmField val alphaThreshold: Float = 0f,
    @JvmField val alphaFeather: Float = 0f,
    @JvmField val alphaDenoise: Boolean = false,
    @JvmField val alphaDenoiseThreshold: Float = 0f,
    @JvmField val alphaDenoiseSupportThreshold: Float = 0f,
    @JvmField val previewMode: PreviewMode = PreviewMode.NONE,
    @JvmField val lumaThreshold: Float = 0.08f,
    @JvmField val lumaFeather: Float = 0.12f,
) {
    init {
        require(alphaThreshold in 0f..1f) { "alphaThreshold must be within [0, 1]" }
        require(alphaFeather in 0f..1f) { "alphaFeather must be within [0, 1]" }
        require(alphaDenoiseThreshold in 0f..1f) { "alphaDenoiseThreshold must be within [0, 1]" }
        require(alphaDenoiseSupportThreshold in 0f..1f) { "alphaDenoiseSupportThreshold must be within [0, 1]" }
        // Only packed alpha needs alphaRegion; for LUMA_KEY and RAW it may stay null.
        if (mode == AlphaVideoMode.PACKED_ALPHA) {
            requireNotNull(alphaRegion) { "alphaRegion is required for packed alpha video" }
        }
    }

    companion object {
        /**
         * The left half (x 0 to 0.5) holds colour and the right half (x 0.5 to 1) holds alpha,
         * each at full height.
         */
        @JvmField
        val DEFAULT_PACKED_ALPHA_CONFIG =
            AlphaVideoConfig(
                mode = AlphaVideoMode.PACKED_ALPHA,
                rgbRegion = NormalizedRect(0f, 0f, 0.5f, 1f),
                alphaRegion = NormalizedRect(0.5f, 0f, 0.5f, 1f),
            )

        /**
         * Packed alpha again, but split vertically: colour in y 0 to 0.5 and alpha in y 0.5 to 1,
         * each at full width.
         */
        @JvmField
        val STACKED_ALPHA_CONFIG =
            AlphaVideoConfig(
                mode = AlphaVideoMode.PACKED_ALPHA,
                rgbRegion = NormalizedRect(0f, 0f, 1f, 0.5f),
                alphaRegion = NormalizedRect(0f, 0.5f, 1f, 0.5f),
            )

        /**
         * Keeps the full-frame rgbRegion and the default luma threshold 0.08 and feather 0.12.
         */
        @JvmField
        val LUMA_KEY_CONFIG =
            AlphaVideoConfig(
                mode = AlphaVideoMode.LUMA_KEY,
            )

        @JvmField
        val RAW_CONFIG =
            AlphaVideoConfig(
                mode = AlphaVideoMode.RAW,
            )
    }
}

/** How a frame carries its alpha: a second packed region, the colour's own luma, or none (opaque). */
enum class AlphaVideoMode { PACKED_ALPHA, LUMA_KEY, RAW }

/** Debug views of the renderer; NONE draws the composited video. */
enum class PreviewMode { NONE }

/** A region of the video frame in normalized units, measured from the top-left corner. */
data class NormalizedRect(
    @JvmField val x: Float,
    @JvmField val y: Float,
    @JvmField val width: Float,
    @JvmField val height: Float,
) {
    companion object {
        /**
         * Origin 0,0 with width and height 1 covers the whole frame.
         */
        @JvmField
        val FULL = NormalizedRect(0f, 0f, 1f, 1f)
    }
}
