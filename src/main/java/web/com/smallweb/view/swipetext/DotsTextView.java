/*
 * Draws zero to three dots after the end of the text's last line, cycling every 1.6 s. When the
 * width is not fixed, it widens its measured width so the dots have room.
 */
package web.com.smallweb.view.swipetext;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字后面跟着跳动的省略点（. .. ...），显示时一直重绘
 */
public class DotsTextView extends TextView {

    private static final String DOTS = "...";

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 给省略点留出位置
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // AT_MOST caps the widened size at the available size; with UNSPECIFIED the full
            // three-dot width is added.
            int width = getMeasuredWidth() + (int) Math.ceil(getPaint().measureText(DOTS));
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            setMeasuredDimension(width, getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getLayout() == null || getLayout().getLineCount() == 0) return;
        // One more dot appears every 400 ms, wrapping after three: an uptime of 1000 ms gives 2,
        // so two dots are drawn.
        int count = (int) ((SystemClock.uptimeMillis() / 400) % 4);
        int last = getLayout().getLineCount() - 1;
        // The dots start at the right edge of the last line's text and sit on its baseline.
        float x = getCompoundPaddingLeft() + getLayout().getLineRight(last);
        float y = getExtendedPaddingTop() + getLayout().getLineBaseline(last);
        // Setting the paint to the current text color keeps the dots the same color as the text.
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(DOTS, 0, count, x, y, getPaint());
        if (getVisibility() == VISIBLE) postInvalidateDelayed(400);
    }
}
