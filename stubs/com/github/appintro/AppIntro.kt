// Stands in for AppIntro (com.github.AppIntro:AppIntro): an activity that shows the added slides
// one at a time, with Skip, Next and Done buttons and a row of dots over the slides.
package com.github.appintro

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment

/** A slide that wants to know when it comes to show and when it leaves. */
interface SlideSelectionListener {
    fun onSlideSelected()
    fun onSlideDeselected()
}

/** How one slide gives way to the next. */
enum class AppIntroPageTransformerType(val enter: Int, val exit: Int) {
    /**
     * The stub offers only Fade, played as fragment enter and exit animations. The library's type
     * also has Zoom, Flow, SlideOver, Depth and Parallax, applied to its slide pager.
     */
    Fade(android.R.anim.fade_in, android.R.anim.fade_out)
}

/**
 * In this stub, slides change only through the Next button. The library shows them in a pager the
 * user can also swipe.
 */
abstract class AppIntro : AppCompatActivity() {
    private val slides = mutableListOf<Fragment>()
    private var current = 0
    private var transformer: AppIntroPageTransformerType? = null
    private var indicatorEnabled = true
    private var selectedIndicatorColor = Color.WHITE
    private var unselectedIndicatorColor = Color.GRAY
    private lateinit var indicator: LinearLayout
    private lateinit var nextButton: Button
    private lateinit var doneButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = savedInstanceState?.getInt("currentSlide") ?: 0
        indicator = LinearLayout(this).apply { gravity = Gravity.CENTER }
        nextButton = barButton("Next") { showSlide(current + 1) }
        doneButton = barButton("Done") { onDonePressed(slides.getOrNull(current)) }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(barButton("Skip") { onSkipPressed(slides.getOrNull(current)) })
            addView(indicator, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(nextButton)
            addView(doneButton)
        }
        setContentView(FrameLayout(this).apply {
            // a framework id, so slides the fragment manager restores find their container again
            addView(FrameLayout(context).apply { id = android.R.id.tabcontent })
            addView(bar, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showSlide(current)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentSlide", current)
    }

    protected fun addSlide(fragment: Fragment) {
        slides.add(fragment)
    }

    protected fun setTransformer(transformer: AppIntroPageTransformerType) {
        this.transformer = transformer
    }

    /** Hides the status and navigation bars; a swipe from an edge shows them for a while. */
    protected fun setImmersiveMode() {
        WindowCompat.getInsetsController(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    protected fun setIndicatorEnabled(enabled: Boolean) {
        indicatorEnabled = enabled
    }

    protected fun setIndicatorColor(selectedIndicatorColor: Int, unselectedIndicatorColor: Int) {
        this.selectedIndicatorColor = selectedIndicatorColor
        this.unselectedIndicatorColor = unselectedIndicatorColor
    }

    protected open fun onSkipPressed(currentFragment: Fragment?) {}

    protected open fun onDonePressed(currentFragment: Fragment?) {}

    private fun showSlide(position: Int) {
        val slide = slides.getOrNull(position) ?: return
        val fragments = supportFragmentManager
        (fragments.findFragmentById(android.R.id.tabcontent) as? SlideSelectionListener)?.onSlideDeselected()
        current = position
        fragments.beginTransaction()
            .apply { transformer?.let { setCustomAnimations(it.enter, it.exit) } }
            .replace(android.R.id.tabcontent, slide)
            .commitNow()
        (slide as? SlideSelectionListener)?.onSlideSelected()
        nextButton.visibility = if (position < slides.size - 1) View.VISIBLE else View.GONE
        doneButton.visibility = if (position == slides.size - 1) View.VISIBLE else View.GONE
        indicator.removeAllViews()
        val size = (8 * resources.displayMetrics.density).toInt()
        if (indicatorEnabled) for (i in slides.indices) {
            val dot = View(this).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(if (i == position) selectedIndicatorColor else unselectedIndicatorColor)
                }
            }
            indicator.addView(dot, LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
    }

    private fun barButton(text: String, onClick: () -> Unit) =
        Button(this, null, android.R.attr.borderlessButtonStyle).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setOnClickListener { onClick() }
        }
}
