/*
 * Startup UI state that pairs a loading flag with the current startup gate.
 */
package app.startup

data class UiState(
    val loading: Boolean,
    val startupGate: StartupGate,
) {
    companion object {
        /**
         * Factory that takes the gate first, the reverse of the constructor's order.
         */
        fun of(
            startupGate: StartupGate,
            loading: Boolean,
        ): UiState {
            return UiState(
                startupGate = startupGate,
                loading = loading,
            )
        }

        /**
         * Copies the gate from the given state and replaces only loading.
         */
        fun withLoading(
            state: UiState,
            loading: Boolean,
        ): UiState {
            return of(
                startupGate = state.startupGate,
                loading = loading,
            )
        }
    }
}
