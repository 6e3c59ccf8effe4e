/*
 * UI contract for the launcher screen's loading, content and error states and game launches.
 */
package app.launcher

import app.ui.base.BaseView

interface LauncherView : BaseView {
    fun showContent()
    fun launchGame(platformAppId: String)
    fun showError()
    fun hideError()
    fun setLoading(loading: Boolean)

}
