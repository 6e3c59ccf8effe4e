/*
 * A non-cancelable dialog that plays a Lottie animation above a title, an optional message and up
 * to two visible buttons. Callers set showPositive, showNegative and the button texts after
 * construction but before the dialog is first shown, because onCreate reads them once when it
 * builds the layout. A button press reports its ButtonResult to the optional callback and then
 * dismisses the dialog. A title set before onCreate is held in a field and applied once the views
 * exist.
 */
package app.navigation.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import app.callback.Consumer
import app.navigation.dialog.DialogContract.ButtonResult
import app.navigation.dialog.DialogContract.DialogType
import com.airbnb.lottie.LottieAnimationView
import com.belvania.andi.R
import common.util.StringUtils
import android.content.DialogInterface

class LottieDialog(
        activity: Activity,
        title: String,
        private var message: String?,
        private val animationRes: Int?,
        private val callback: Consumer<ButtonResult>?
) : Dialog(activity), View.OnClickListener, DialogInterface {
    /**
     * Holds the latest title; onCreate passes it to setTitle to fill the view.
     */
    private var title: CharSequence? = title
    /**
     * These views are null until onCreate looks them up. The !! uses below rely on dialog_lottie
     * containing every id.
     */
    private var titleView : TextView? = null
    private var messageView : TextView? = null
    private var animationView : LottieAnimationView? = null
    private var positiveButton: TextView? = null
    private var neutralButton: TextView? = null
    private var negativeButton: TextView? = null

    var showNegative = false
    var showPositive = true

    /**
     * The defaults are the platform's OK and Cancel strings.
     */
    var positiveText: String? = activity.getString(android.R.string.ok)
    var negativeText: String? = activity.getString(android.R.string.cancel)

    /**
     * Shows the dialog and returns the same instance so creation and showing can be chained.
     */
    fun showDialog(): LottieDialog {
        super.show()
        return this
    }

    /**
     * A click from any view other than the three buttons reports nothing but still dismisses the
     * dialog.
     */
    override fun onClick(v: View) {
        callback?.let {
            when (v.id) {
                R.id.btnNegative -> it.accept(ButtonResult.NEGATIVE)
                R.id.btnNeutral -> it.accept(ButtonResult.NEUTRAL)
                R.id.btnPositive -> it.accept(ButtonResult.POSITIVE)
            }
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With cancel disabled, back presses and outside taps leave the dialog open, so closing it
        // needs a button or a dismiss() call.
        setCancelable(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_lottie)
        animationView = findViewById(R.id.lottieView)
        titleView = findViewById(R.id.txtTitle)
        messageView = findViewById(R.id.txtMessage)
        positiveButton = findViewById(R.id.btnPositive)
        neutralButton = findViewById(R.id.btnNeutral)
        negativeButton = findViewById(R.id.btnNegative)

        if(animationRes != null) {
            animationView!!.setAnimation(animationRes)
        }

        setTitle(title)
        if(StringUtils.isEmpty(message)) {
            messageView!!.visibility = GONE
        } else {
            messageView!!.visibility = VISIBLE
            messageView!!.text = message
        }

        positiveButton!!.text = positiveText
        // A button is visible only when its show flag is set and StringUtils.isEmpty rejects its
        // text.
        positiveButton!!.visibility = if(showPositive && !StringUtils.isEmpty(positiveText)) VISIBLE else GONE
        // The neutral button is hidden and blank but still gets the click listener.
        neutralButton!!.text = null
        neutralButton!!.visibility = GONE
        negativeButton!!.text = negativeText
        negativeButton!!.visibility = if(showNegative && !StringUtils.isEmpty(negativeText)) VISIBLE else GONE

        positiveButton!!.setOnClickListener(this)
        neutralButton!!.setOnClickListener(this)
        negativeButton!!.setOnClickListener(this)

        // For example, a screen 1080 pixels wide gives a dialog 1026 pixels wide, with the height
        // following the content.
        val width = (context.resources.displayMetrics.widthPixels * 0.95).toInt()
        window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Resolves the string resource and stores it the same way as the CharSequence overload,
     * updating the view only once it exists.
     */
    override fun setTitle(titleId: Int) {
        val titleValue = context.getString(titleId)
        title = titleValue
        titleView?.text = titleValue
    }

    override fun setTitle(title: CharSequence?) {
        this.title = title //in case onCreate() was not yet called.
        titleView?.text = title
    }

    companion object {
        /**
         * NORMAL and LOADING map to the same two animations that LottieDialogManager picks from at
         * random in showLoading.
         */
        fun animationFor(type: DialogType): Int {
            return when(type) {
                DialogType.NORMAL -> R.raw.gameboy_advance
                DialogType.LOADING -> R.raw.gameboy_color
                DialogType.ERROR -> R.raw.error_circle_error
                DialogType.FEEDBACK -> R.raw.write_note
                DialogType.RATE_REVIEW -> R.raw.stars_review_stars
                DialogType.REWARD -> R.raw.unlock_recommendations_dialog
                DialogType.SWIPE_TUTORIAL -> R.raw.swipe_tutorial
                DialogType.TENTH_SWIPE -> R.raw.brain_algorithm
            }
        }

    }
}
