/*
 * LinearLayout forced square by passing EXACTLY specs for both width and height to the normal
 * measure, so children are laid out inside a width-by-width box.
 */
package web.com.smallweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * <pre>
 *     desc   :正方形LinearLayout
 * </pre>
 */

public class ZhengLinearLayout extends LinearLayout {
    public ZhengLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // A scale of 1 makes the height equal the width, e.g. width 240 gives an exact 240 by 240
        // measure.
        float scale = 1f;

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.round(scale * width), MeasureSpec.EXACTLY));
    }
}
