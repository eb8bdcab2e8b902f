// Stand-in for androidx.core's package-private SoftwareKeyboardControllerCompat implementation for
// releases before Android R: it holds the view whose keyboard it controls (id = merged-class id).
package compat

import android.view.View

class ViewControllerCompat(id: Int, @JvmField val view: View)
