package app.launcher

import app.ui.base.BaseView

/**
 * Screen driven by LauncherPresenter, which shows loading, content or error states.
 */
interface LauncherView : BaseView {
    fun showContent()
    fun showMessage(msg: String)
    fun showError()
    fun reloadData()
    fun setLoading(loading: Boolean)

}
