package app.startup

/**
 * The start-up gate held in UiState: Pending until start-up decides, then HumanVerification while a
 * challenge runs, and Ready once the home page may load. The Int is the gate family id (19).
 */
sealed class StartupGate(val id: Int)

/** The initial gate, before the start-up sequence has opened it or asked for verification. */
data object Pending : StartupGate(19)
