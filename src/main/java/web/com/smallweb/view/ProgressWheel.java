/*
 * Draws a faint full ring with a quarter arc in the main color on top of it, turning once per
 * second. onDraw works out the angle from the uptime clock and schedules its own next redraw while
 * the view is visible, so the wheel spins without a timer or animator.
 */
package web.com.smallweb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import web.com.smallweb.R;

/**
 * 转圈的加载进度：一段圆弧绕中心旋转
 */
public class ProgressWheel extends View {

    private Paint rim_paint;
    private Paint bar_paint;
    private RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp; at density 2 this is 8 px.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        rim_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rim_paint.setStyle(Paint.Style.STROKE);
        rim_paint.setStrokeWidth(stroke);
        rim_paint.setColor(0x332E86DE);
        bar_paint = new Paint(rim_paint);
        bar_paint.setColor(getResources().getColor(R.color.main_color));
        bar_paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the largest centered square.
        float half = bar_paint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(bounds, 0, 360, false, rim_paint);
        // 一秒转一圈
        float start = (SystemClock.uptimeMillis() % 1000) * 360 / 1000f;
        canvas.drawArc(bounds, start, 90, false, bar_paint);
        // Redraws about every 30 ms while visible; once the view is hidden, the loop stops.
        if (getVisibility() == VISIBLE) postInvalidateDelayed(30);
    }
}
