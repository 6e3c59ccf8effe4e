/*
 * Provides the store view actions: opening a game in the app store, or showing its store page in a
 * WebDialog. The open dialog is tracked in storeDialog, and its dismiss callback clears it again.
 * consumeBackPress uses storeDialog to decide whether a back press closes the dialog.
 */
package app.ui.base.store

import app.callback.Callback
import app.callback.Consumer
import android.content.DialogInterface
import app.navigation.UrlOpener
import app.navigation.dialog.WebDialog
import app.ui.base.PresenterFragment
import com.belvania.andi.R

abstract class StoreFragment : PresenterFragment(), StoreView {

    private var storeDialog: DialogInterface? = null

    override fun getTopPaddingViewId(): Int = R.id.root

    override fun onViewDestroyed() { }

    /**
     * @return true if we successfully dismissed a dialog, false if no dialog was showing
     */
    open fun consumeBackPress(): Boolean {
        // The inner return exits consumeBackPress with true; the function returns false only when
        // no dialog is tracked.
        return storeDialog?.let {
            it.dismiss()
            return true
        } ?: false
    }

    override fun openGame(platformAppId: String) {
        UrlOpener.openAppStore(requireActivity(), platformAppId)
    }

    override fun showStoreDialog(platformAppId: String, callback: Callback<String>) {
        // The store URL is built by appending platformAppId as the id query value.
        val dialog = WebDialog(requireActivity(), platformAppId, null, "https://play.google.com/store/apps/details?id=$platformAppId")

        dialog.run {
            dismissCallback = object : Consumer<DialogInterface> {
                override fun accept(t: DialogInterface) {
                    // Without this, consumeBackPress would keep reporting a dialog that has
                    // already closed.
                    this@StoreFragment.storeDialog = null
                }
            }
            resultCallback = callback
            present()
        }

        // The dialog is recorded only after present() has run.
        this.storeDialog = dialog
    }
}
