/*
 * Moves a view vertically. On newer devices it uses the platform translation property. On older
 * ones it stores the offset in a per-view TranslationAnimation and invalidates the parent over the
 * view's old and new bounds.
 */
package app.translate;

import android.graphics.RectF;
import android.view.View;

import app.translate.anim.TranslationAnimation;

public final class TranslationHelper {

    /**
     * Helper method to support {@link View#setTranslationY(float)} on pre honeycomb
     */
    public static void setTranslationCompat(View view, float translationY) {
        if (TranslationAnimation.isLegacyDevice) {
            TranslationAnimation anim = TranslationAnimation.getOrCreate(view);
            // An equal value skips bound computation and redraw entirely.
            if (anim.translationY != translationY) {
                RectF bounds = anim.dirtyRect;
                final View originalView = anim.viewRef.get();
                if (originalView != null) {
                    // Records the bounds before the offset changes, so the union below covers both
                    // where the view was and where it is moving to.
                    anim.computeBounds(anim.viewBounds, originalView);
                }
                anim.translationY = translationY;
                final View newView = anim.viewRef.get();
                // Without a parent there is nothing to invalidate, but the new offset is still
                // kept for the next draw.
                if (newView != null && newView.getParent() != null) {
                    anim.computeBounds(bounds, newView);
                    bounds.union(anim.viewBounds);

                    // redraw parent view
                    ((View) newView.getParent()).invalidate(
                            (int)Math.floor(bounds.left),
                            (int)Math.floor(bounds.top),
                            (int)Math.ceil(bounds.right),
                            (int)Math.ceil(bounds.bottom));
                }
            }
        } else {
            view.setTranslationY(translationY);
        }
    }
}
