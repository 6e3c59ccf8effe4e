/*
 * Launcher-screen views, found by id in the fragment's root view on every read.
 */
package kotlinx.android.synthetic.main.fragment_laucher

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.belvania.andi.R

/** The views of fragment_laucher that LauncherFragment reads, looked up in its view. */
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
/**
 * Each read repeats the lookup and throws IllegalStateException through requireView when the
 * fragment has no view.
 */
val Fragment.vLoadingContainer: View get() = requireView().findViewById(R.id.vLoadingContainer)
val Fragment.vLottieLoading: LottieAnimationView get() = requireView().findViewById(R.id.vLottieLoading)
val Fragment.vLottieError: LottieAnimationView get() = requireView().findViewById(R.id.vLottieError)
