package app.ui.base

/**
 * Base View that can run on the UI thread
 */
interface BaseView {
    /**
     * Implementations may drop the runnable when no activity is attached.
     */
    fun runOnUi(runnable: Runnable)

    fun showDialog()
    fun dismissDialog()
}
