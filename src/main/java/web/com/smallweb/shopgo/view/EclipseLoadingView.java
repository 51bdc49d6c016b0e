/*
 * Draws eight dots evenly spaced on an ellipse that fills the view. The brightest dot steps one
 * place every 100 ms, and the others fade the further they are from it. onDraw schedules its own
 * next frame while the view is visible, so no separate timer drives the animation.
 */
package web.com.smallweb.shopgo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import web.com.smallweb.R;

/**
 * 加载动画：一圈八个圆点，亮点沿椭圆转动，显示时一直重绘
 */
public class EclipseLoadingView extends View {

    private static final int COUNT = 8;
    private Paint paint;

    public EclipseLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.main_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dot radius is a tenth of the shorter side. Pulling rx and ry in by that radius keeps
        // every dot inside the view's bounds.
        float dot = Math.min(getWidth(), getHeight()) / 10f;
        float rx = getWidth() / 2f - dot;
        float ry = getHeight() / 2f - dot;
        // head moves one slot per 100 ms of uptime; at 1250 ms, 12 % 8 = 4.
        int head = (int) ((SystemClock.uptimeMillis() / 100) % COUNT);
        for (int i = 0; i < COUNT; i++) {
            double angle = 2 * Math.PI * i / COUNT;
            // 离亮点越远越淡
            int distance = (head - i + COUNT) % COUNT;
            // Distance 0 gives alpha 255; distance 7 gives 255 - 1400/8 = 255 - 175 = 80.
            paint.setAlpha(255 - distance * 200 / COUNT);
            canvas.drawCircle(getWidth() / 2f + rx * (float) Math.cos(angle),
                    getHeight() / 2f + ry * (float) Math.sin(angle), dot, paint);
        }
        if (getVisibility() == VISIBLE) postInvalidateDelayed(100);
    }
}
