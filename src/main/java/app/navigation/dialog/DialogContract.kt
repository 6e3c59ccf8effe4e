/*
 * A contract for showing and dismissing modal dialogs. DialogType picks the look of a dialog, and
 * ButtonResult names the button the user pressed, which showMessage reports through its Consumer.
 */
package app.navigation.dialog

import android.app.Activity
import app.callback.Consumer

interface DialogContract {
    /**
     * Dismiss the current dialog.
     */
    fun dismiss()

    fun showMessage(
            activity: Activity,
            title: String,
            message: String,
            positiveButton: String,
            negativeButton: String,
            type: DialogType,
            callback: Consumer<ButtonResult>
    )

    fun showLoading(activity: Activity)

    fun showFeedback(activity: Activity, title: String, message: String,
                     type: DialogType,
                     callback: Consumer<Void?>?)

    enum class ButtonResult {
        POSITIVE, NEGATIVE, NEUTRAL
    }

    /**
     * LottieDialog.animationFor has a branch for every value here, so a new value needs a matching
     * branch there.
     */
    enum class DialogType {
        NORMAL, LOADING, ERROR, FEEDBACK, RATE_REVIEW, REWARD, SWIPE_TUTORIAL, TENTH_SWIPE
    }
}
