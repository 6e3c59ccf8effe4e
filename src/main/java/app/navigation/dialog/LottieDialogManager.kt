/*
 * Implements DialogContract by building a new LottieDialog for each request and choosing its
 * animation from the dialog type. Only loading dialogs are stored in currentDialog, so dismiss()
 * closes the latest loading dialog, while message and feedback dialogs close through their own
 * buttons. Each caller callback is wrapped in a private adapter that fits the dialog's
 * ButtonResult consumer.
 */
package app.navigation.dialog

import android.app.Activity
import app.callback.Consumer
import com.belvania.andi.R
import android.content.DialogInterface

class LottieDialogManager : DialogContract {
    private var currentDialog: DialogInterface? = null
    /**
     * showLoading picks one of these at random on each call.
     */
    private val animationResIds: ArrayList<Int> = arrayListOf(R.raw.gameboy_advance, R.raw.gameboy_color)

    /**
     * Does nothing until a loading dialog has been shown. The reference is never cleared, so
     * repeated calls target the same dialog.
     */
    override fun dismiss() {
        currentDialog?.dismiss()
    }

    override fun showMessage(activity: Activity, title: String,
                             message: String, positiveButton: String,
                             negativeButton: String,
                             type: DialogContract.DialogType,
                             callback: Consumer<DialogContract.ButtonResult>
    ) {
        LottieDialog(activity, title, message,
                LottieDialog.animationFor(type),
                CallbackAdapter(callback)).apply {
            this.positiveText = positiveButton
            // The negative button shows whenever negativeButton passes the emptiness check.
            showNegative = true
            this.negativeText = negativeButton
            show()
        }
    }

    override fun showLoading(activity: Activity) {
        // Presses are discarded and the positive button is hidden, so this dialog stays open until
        // dismiss() is called.
        LottieDialog(activity, activity.getString(R.string.loading), null, animationResIds.random(), IgnoringCallback()).apply {
            showPositive = false
            showDialog()
            // Set after showing; a previous loading dialog can no longer be reached through
            // dismiss().
            currentDialog = this
        }
    }

    override fun showFeedback(activity: Activity, title: String, message: String, type: DialogContract.DialogType, callback: Consumer<Void?>?) {
        LottieDialog(activity, title, message,
                LottieDialog.animationFor(type),
                NullResultCallback(callback)).show()
    }

    /**
     * Turns any button result into null for the optional caller callback, which tells it only that
     * a button was pressed.
     */
    private class NullResultCallback(private val callback: Consumer<Void?>?) : Consumer<DialogContract.ButtonResult> {
        override fun accept(t: DialogContract.ButtonResult) {
            callback?.accept(null)
        }
    }

    private class CallbackAdapter(private val callback: Consumer<DialogContract.ButtonResult>) : Consumer<DialogContract.ButtonResult> {
        override fun accept(result: DialogContract.ButtonResult) {
            callback.accept(result)
        }
    }

    private class IgnoringCallback : Consumer<DialogContract.ButtonResult> {
        override fun accept(result: DialogContract.ButtonResult) {
            //ignore
        }
    }

}
