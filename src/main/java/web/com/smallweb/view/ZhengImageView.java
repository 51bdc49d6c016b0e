/*
 * ImageView that measures itself square: the height equals the width taken from the parent's spec,
 * e.g. 300 wide gives 300 by 300, without calling the ImageView measure, so the drawable's size
 * plays no part.
 */
package web.com.smallweb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <pre>
 *     desc   :正方形ImageView
 * </pre>
 */

public class ZhengImageView extends ImageView {
    public ZhengImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }//加载xml布局代入 所以只是重写构造方法哟
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float scale = 1f;
        setMeasuredDimension(width, Math.round(scale * width));
    }
}
