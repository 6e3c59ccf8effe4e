/*
 * Shows one onboarding slide whose layout id travels in the fragment arguments, and reports a
 * screen view when the slide library selects it. A view that can't be sent yet, because the
 * fragment isn't added and resumed or the call throws, is marked pending and sent again in
 * onResume. newInstance must be used so that the api, the screen name and the layout are set
 * before onCreate.
 */
package app.onboarding

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.api.AnalyticsApi
import com.github.appintro.SlideSelectionListener
import com.google.android.gms.common.util.Strings

class OnboardingSlideFragment : Fragment(), SlideSelectionListener {

    var analyticsScreenName: String? = null
    var analyticsApi: AnalyticsApi? = null
    var layoutResId: Int = 0
    // Set when the screen view could not be tracked; retried on the next resume
    private var trackPending: Boolean = false

    companion object {
        private val logTag: String = OnboardingSlideFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(
            analyticsAPI: AnalyticsApi,
            analyticsScreenName: String,
            layoutResId: Int
        ): OnboardingSlideFragment {
            val instance = OnboardingSlideFragment()
            instance.analyticsApi = analyticsAPI
            instance.analyticsScreenName = analyticsScreenName
            val args = Bundle()
            args.putInt("layoutResId", layoutResId)
            instance.arguments = args

            return instance
        }
    }

    fun trackScreenView() {
        if (Strings.isEmptyOrWhitespace(analyticsScreenName)) {
            Log.e(logTag, "analytics screen name is empty")
        } else if (analyticsApi != null && isAdded && isResumed) {
            try {
                // valueOf throws when the stored name matches no ScreenName constant, and that
                // case also lands in the catch below.
                analyticsApi!!.trackScreen(requireActivity(), AnalyticsApi.ScreenName.valueOf(analyticsScreenName!!))
            } catch (e: Exception) {
                trackPending = true
            }
        } else {
            trackPending = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout id is read back from the arguments Bundle, which the framework restores along
        // with the fragment, so it survives recreation.
        layoutResId = arguments?.getInt("layoutResId") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (trackPending) {
            // Cleared before the retry so that a successful call leaves it false, while a failed
            // one sets it again.
            trackPending = false
            trackScreenView()
        }
    }

    override fun onSlideDeselected() {}

    override fun onSlideSelected() {
        trackScreenView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
