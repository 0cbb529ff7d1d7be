/*
 * Every touch goes to a scale-gesture detector whose listener scales one private matrix around the
 * pinch focus and keeps the total zoom in escala. The view stays in FIT_CENTER until the first
 * pinch switches it to MATRIX mode.
 */
package pribeza.transportistas.view.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows the whole image and zooms it with a two-finger pinch, from the fitted size
 * up to MAX_ESCALA times it.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ESCALA = 5f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float escala = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first pinch starts from the fitted image.
                if (getScaleType() != ScaleType.MATRIX) {
                    // Copying the fitted matrix first keeps the image where FIT_CENTER placed it
                    // when the scale type changes.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps each step so escala stays between 1 and MAX_ESCALA: at escala 4 a pinch
                // factor of 2 is cut to 5/4 = 1.25, giving 5; at escala 1 a factor of 0.5 is
                // raised to 1.
                float factor = Math.max(1f / escala, Math.min(detector.getScaleFactor(), MAX_ESCALA / escala));
                escala *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true claims the gesture, so the detector keeps getting the move events that
        // follow the first touch.
        return true;
    }
}
