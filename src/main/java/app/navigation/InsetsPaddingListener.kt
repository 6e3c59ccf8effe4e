/*
 * Pads the held view's top by the system window top inset, sets its other padding to zero, and
 * returns the insets unchanged.
 */
package app.navigation

import android.view.View
import android.view.WindowInsets

class InsetsPaddingListener(val view: View) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
        return insets
    }
}
