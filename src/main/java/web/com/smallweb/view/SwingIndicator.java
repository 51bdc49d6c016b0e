/*
 * Draws three dots across the width whose radii pulse in turn, and redraws itself every 50 ms
 * while visible.
 */
package web.com.smallweb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import web.com.smallweb.R;

/**
 * 加载指示器：三个圆点依次放大缩小，显示时一直重绘
 */
public class SwingIndicator extends View {

    private Paint paint;

    public SwingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.main_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / 3f;
        // Each dot gets a third of the width; for example, width 90 and height 20 give step 30 and
        // max_radius 10.
        float max_radius = Math.min(step, getHeight()) / 2f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // 每个圆点相差三分之一个周期
            double phase = ((time + i * 200) % 600) / 600.0 * 2 * Math.PI;
            // The radius swings between 0.1 and 0.9 of max_radius over a 600 ms cycle, with each
            // dot 200 ms ahead of the one before it; at phase pi/2 the radius peaks at 9 in the
            // example above.
            float radius = max_radius * (0.5f + 0.4f * (float) Math.sin(phase));
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
        if (getVisibility() == VISIBLE) postInvalidateDelayed(50);
    }
}
