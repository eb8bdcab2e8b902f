// Stand-in for library helpers renamed into package util: HeaderRules = OkHttp's header-builder
// rules (lenient append, name and value checks, handed on to the served okhttp3.Headers.Builder);
// ViewController = androidx.core's keyboard controller for Android R and later (holds its view).
package util

import android.view.View
import app.support.SupportAdapter
import okhttp3.Headers

object HeaderRules {
    /** Adds the pair without checks; the value is trimmed. */
    fun append(builder: SupportAdapter, name: String, value: String) {
        @Suppress("UNCHECKED_CAST")
        val list = builder.delegate as ArrayList<String>
        list.add(name)
        list.add(value.trim())
    }

    /** Throws IllegalArgumentException for an empty name or one with a non-printable character. */
    fun checkName(name: String) {
        Headers.Builder().add(name, "")
    }

    /** Throws IllegalArgumentException for a value with a character other than tab or printable ASCII. */
    fun checkValue(value: String, name: String) {
        Headers.Builder().add(name, value)
    }
}

class ViewController(id: Int, view: View) {
    var view: View? = view
}
