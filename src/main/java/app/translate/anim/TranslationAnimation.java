/*
 * Emulates translation and scaling on devices below Honeycomb by attaching a zero-duration,
 * fill-after Animation whose transformation applies the stored scale and offset fields.
 * getOrCreate keeps one instance per view in a weak map. computeBounds uses the same matrix logic
 * to find where the view is drawn, and applyTransformation applies that matrix when the view
 * draws.
 */
package app.translate.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TranslationAnimation extends Animation {

    /**
     * Below API 11 the translation is emulated through an Animation
     */
    public static final boolean isLegacyDevice = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Views are weakly held keys, so an entry does not keep its view alive.
     */
    public static final WeakHashMap<View, TranslationAnimation> animators = new WeakHashMap<>();

    public final Camera camera = new Camera();
    public final WeakReference<View> viewRef;
    public float alpha = 1.0f;
    public float translationY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public final RectF viewBounds = new RectF();
    public final RectF dirtyRect = new RectF();
    public final Matrix matrix = new Matrix();

    public TranslationAnimation(View view) {
        setDuration(0);
        setFillAfter(true);
        // Attaching in the constructor replaces any animation the view already had.
        view.setAnimation(this);
        viewRef = new WeakReference<>(view);
    }

    public static TranslationAnimation getOrCreate(View view) {
        TranslationAnimation anim = animators.get(view);
        // A cached instance is rebuilt when the view now carries a different animation, since only
        // the attached animation is applied.
        if (anim == null || anim != view.getAnimation()) {
            anim = new TranslationAnimation(view);
            animators.put(view, anim);
        }
        return anim;
    }

    /**
     * Compute view bounds
     * @param bounds RectF instance to alter
     * @param view to processes
     */
    public final void computeBounds(RectF bounds, View view) {
        bounds.set(0.0f, 0.0f, view.getWidth(), view.getHeight());

        Matrix m = this.matrix;
        m.reset();

        transformMatrix(m, view);
        m.mapRect(bounds);

        // The matrix works in the view's own coordinates, so offsetting by left and top moves the
        // result into the parent's coordinates.
        bounds.offset(view.getLeft(), view.getTop());

        // These swaps keep left at most right and top at most bottom.
        if (bounds.right < bounds.left) {
            final float f = bounds.left;
            bounds.left = bounds.right;
            bounds.right = f;
        }

        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }
    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        final View originalView = this.viewRef.get();
        //original view can be null
        if (originalView != null) {
            transformation.setAlpha(alpha);
            transformMatrix(transformation.getMatrix(), originalView);
        }
    }

    public final void transformMatrix(Matrix matrix, View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();
        final float centerX = w/2.0f;
        final float centerY = h/2.0f;
        float x = scaleX;
        float y = scaleY;
        if (x != 1.0f || y != 1.0f) {
            matrix.postScale(x, y);
            // Shifts back by half the size change so that scaling happens about the center. For
            // example, width 100 and scaleX 2 give an x shift of -(0.5)(200 - 100) = -50.
            matrix.postTranslate(-(centerX / w) * ((x * w) - w), -(centerY / h) * ((y * h) - h));
        }
        matrix.postTranslate(0.0f, translationY);
    }
}
