/*
 * Extension properties that find explore-screen views by id in the fragment's root view each time
 * they are read, without caching the result.
 */
package kotlinx.android.synthetic.main.fragment_explore

import android.widget.Button
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.belvania.andi.R
import com.yuyakaido.android.cardstackview.CardStackView

/** The views of fragment_explore that ExploreFragment reads, looked up in its view. */
val Fragment.cardStackView: CardStackView get() = requireView().findViewById(R.id.cardStackView)
/**
 * Every getter calls requireView, so reading one before onCreateView returns, or after the view is
 * destroyed, throws IllegalStateException.
 */
val Fragment.btnNo: Button get() = requireView().findViewById(R.id.btnNo)
val Fragment.btnYes: Button get() = requireView().findViewById(R.id.btnYes)
val Fragment.btnFavourite: Button get() = requireView().findViewById(R.id.btnFavourite)
val Fragment.vLottieLoading: LottieAnimationView get() = requireView().findViewById(R.id.vLottieLoading)
val Fragment.vLottieError: LottieAnimationView get() = requireView().findViewById(R.id.vLottieError)
