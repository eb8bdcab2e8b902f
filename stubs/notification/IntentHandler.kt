// Stand-in for Firebase Messaging's notification-open logger (not served): handles the intent
// that started an activity.
package notification

import android.content.Intent

fun interface IntentHandler {
    fun handle(intent: Intent)
}
