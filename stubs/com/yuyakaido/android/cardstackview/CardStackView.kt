// Stands in for CardStackView (com.github.yuyakaido:CardStackView): a RecyclerView that stacks the
// top cards and swipes the top one away, by a drag or by swipe(), telling a CardStackListener.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.hypot

enum class Direction {
    Left, Right, Top, Bottom;

    /**
     * Only FREEDOM exists here, while the library also offers HORIZONTAL and VERTICAL direction
     * lists.
     */
    companion object {
        /** Every direction a card may be swiped in. */
        @JvmField
        val FREEDOM = listOf(Left, Right, Top, Bottom)
    }
}

/** Swipe animation lengths, in milliseconds. */
enum class Duration(val duration: Int) {
    /**
     * Only Normal exists here, while the library's Duration also has Fast and Slow.
     */
    Normal(200)
}

interface CardStackListener {
    fun onCardDragging(direction: Direction?, ratio: Float)
    fun onCardSwiped(direction: Direction?)
    fun onCardRewound()
    fun onCardCanceled()
    fun onCardAppeared(view: View?, position: Int)
    fun onCardDisappeared(view: View?, position: Int)
}

/** How swipe() moves the top card: which way, how long and how it speeds up. */
class SwipeAnimationSetting private constructor(
    val direction: Direction, val duration: Int, val interpolator: Interpolator
) {
    class Builder {
        private var direction = Direction.Right
        private var duration = Duration.Normal.duration
        private var interpolator: Interpolator = AccelerateInterpolator()

        fun setDirection(direction: Direction) = apply { this.direction = direction }
        fun setDuration(duration: Int) = apply { this.duration = duration }
        fun setInterpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }
        fun build() = SwipeAnimationSetting(direction, duration, interpolator)
    }
}

/**
 * Lays out the cards from [topPosition] on, up to the visible count, each lower card a little
 * smaller and lower, the top card drawn last.
 */
open class CardStackLayoutManager(context: Context, private val listener: CardStackListener) :
    RecyclerView.LayoutManager() {
    private val stackOffset = 8 * context.resources.displayMetrics.density
    private var directions = Direction.FREEDOM
    private var visibleCount = 3
    private var swipeSetting = SwipeAnimationSetting.Builder().build()
    private var appearedPosition = -1
    private var swipingView: View? = null

    /** Adapter position of the card on top. */
    var topPosition = 0
        private set

    fun setDirections(directions: List<Direction>) {
        this.directions = directions
    }

    fun setVisibleCount(visibleCount: Int) {
        this.visibleCount = visibleCount
        requestLayout()
    }

    fun setSwipeAnimationSetting(setting: SwipeAnimationSetting) {
        swipeSetting = setting
    }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        for (position in minOf(topPosition + visibleCount, state.itemCount) - 1 downTo topPosition) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(view, paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            val depth = position - topPosition
            if (view != swipingView) {
                view.pivotY = view.height.toFloat()
                view.scaleX = 1f - depth * 0.05f
                view.scaleY = view.scaleX
                view.translationX = 0f
                view.translationY = depth * stackOffset
            }
        }
        if (topPosition < state.itemCount && appearedPosition != topPosition) {
            appearedPosition = topPosition
            listener.onCardAppeared(findViewByPosition(topPosition), topPosition)
        }
    }

    /** Moves the top card by the drag so far. */
    internal fun drag(dx: Float, dy: Float) {
        val view = topCard() ?: return
        view.translationX = dx
        view.translationY = dy
        listener.onCardDragging(directionOf(dx, dy), ratioOf(dx, dy))
    }

    /** Ends a drag: past a third of the card in an allowed direction swipes, else the card goes back. */
    internal fun release(dx: Float, dy: Float) {
        val view = topCard() ?: return
        if (ratioOf(dx, dy) >= 0.3f && directionOf(dx, dy) in directions) {
            swipe(directionOf(dx, dy))
        } else {
            // The card snaps back at once here, while the library animates it home before calling
            // onCardCanceled.
            view.translationX = 0f
            view.translationY = 0f
            listener.onCardCanceled()
        }
    }

    /** Throws the top card off in [direction], then shows the next one. */
    internal fun swipe(direction: Direction = swipeSetting.direction) {
        val view = topCard() ?: return
        swipingView = view
        view.animate()
            .translationX(when (direction) { Direction.Left -> -width; Direction.Right -> width; else -> 0 }.toFloat())
            .translationY(when (direction) { Direction.Top -> -height; Direction.Bottom -> height; else -> 0 }.toFloat())
            .setDuration(swipeSetting.duration.toLong())
            .setInterpolator(swipeSetting.interpolator)
            .withEndAction {
                swipingView = null
                listener.onCardDisappeared(view, topPosition)
                topPosition++
                listener.onCardSwiped(direction)
                requestLayout()
            }
    }

    /** The top card, unless it is already on its way out. */
    private fun topCard() = findViewByPosition(topPosition)?.takeIf { it != swipingView }

    private fun directionOf(dx: Float, dy: Float) = if (abs(dx) >= abs(dy)) {
        if (dx < 0) Direction.Left else Direction.Right
    } else {
        if (dy < 0) Direction.Top else Direction.Bottom
    }

    private fun ratioOf(dx: Float, dy: Float) =
        minOf(1f, maxOf(abs(dx) / maxOf(width, 1), abs(dy) / maxOf(height, 1)))
}

class CardStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    init {
        // cards change by layout alone, so no view lingers in a fade after its swipe
        itemAnimator = null
    }

    /** Swipes the top card as the layout manager's SwipeAnimationSetting says. */
    fun swipe() {
        (layoutManager as? CardStackLayoutManager)?.swipe()
    }

    // A move past the touch slop takes the gesture from the card; a tap stays with it.
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = e.x
            downY = e.y
        }
        return e.actionMasked == MotionEvent.ACTION_MOVE && hypot(e.x - downX, e.y - downY) > touchSlop
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val manager = layoutManager as? CardStackLayoutManager ?: return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_MOVE -> manager.drag(e.x - downX, e.y - downY)
            MotionEvent.ACTION_UP -> manager.release(e.x - downX, e.y - downY)
            MotionEvent.ACTION_CANCEL -> manager.release(0f, 0f)
        }
        return true
    }
}
