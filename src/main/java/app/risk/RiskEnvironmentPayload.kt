/*
 * Counts are stored as given; nothing here checks them against signals.
 */
package app.risk

data class RiskEnvironmentPayload(
    val rootSignalCount: Int,
    val hookSignalCount: Int,
    val emulatorSignalCount: Int,
    val signalTypes: List<String>,
    val signals: List<EnvironmentSignal>
)
