/*
 * A base fragment that creates its presenter lazily and attaches itself as the presenter's view
 * from onStart until onStop. It inflates a layout chosen by the subclass and pads a
 * subclass-chosen view by the status bar. Subclasses supply init, which runs in onCreate, plus
 * createPresenter and the layout and padding view ids. dialog is lateinit and must be assigned
 * before showDialog or dismissDialog is called.
 */
package app.ui.base

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.api.Request
import app.navigation.InsetsPaddingListener
import app.navigation.dialog.DialogContract

/**
 * Fragment that has a presenter
 *
 * @see BasePresenter
 * @see BaseView
 */
abstract class PresenterFragment : Fragment(), BaseView {

    lateinit var dialog: DialogContract

    private var presenterInstance: BasePresenter<*>? = null

    /**
     * The presenter is created on first access and then cached, so later reads return the same
     * instance.
     */
    val presenter: BasePresenter<*>
        get() = presenterInstance ?: createPresenter().also { presenterInstance = it }

    override fun runOnUi(runnable: Runnable) {
        // If the fragment is detached, activity is null and the runnable is silently dropped.
        activity?.run { runOnUiThread(runnable) } ?: return
    }

    override fun showDialog() {
        activity?.let { dialog.showLoading(it) } ?: return
    }

    override fun dismissDialog() {
        dialog.dismiss()
    }

    protected abstract fun init()

    protected abstract fun createPresenter(): BasePresenter<*>

    @LayoutRes
    abstract fun getLayoutId(): Int

    @IdRes
    abstract fun getTopPaddingViewId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(getLayoutId(), container, false)
    }

    override fun onStart() {
        // The unchecked cast lets this fragment be assigned as the view of any presenter type; it
        // is set before super.onStart.
        @Suppress("UNCHECKED_CAST")
        (presenter as BasePresenter<BaseView>).view = this
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    override fun onStop() {
        // presenterInstance is used instead of presenter, so stopping never creates a presenter
        // just to clear its view.
        presenterInstance?.view = null
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The id must exist in the inflated layout; if it is missing, the non-null View assignment
        // fails here.
        val vWithSystemPadding: View = view.findViewById(getTopPaddingViewId())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            vWithSystemPadding.setOnApplyWindowInsetsListener(InsetsPaddingListener(vWithSystemPadding))
        } else {
            // Manually add 'status bar padding'
            val context = vWithSystemPadding.context
            val statusBarHeightResource = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // If the platform dimen is not found, the identifier is 0 and no padding is added.
            val statusBarHeight = if (statusBarHeightResource > 0) context.resources.getDimensionPixelSize(statusBarHeightResource) else 0
            // This replaces any existing padding, leaving only the top inset.
            vWithSystemPadding.setPadding(0, statusBarHeight, 0, 0)
        }
    }

    protected open fun onViewDestroyed() { }

    fun showFullScreenAd(fullScreenAd: Request<*>) {
        // requireActivity throws if the fragment is not attached.
        fullScreenAd.isAvailable(requireActivity())
    }
}
