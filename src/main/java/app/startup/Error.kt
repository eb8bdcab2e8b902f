/*
 * PageStatus variant that holds an error message; equality compares only that message.
 */
package app.startup

data class Error(
    val message: String,
) : PageStatus()
