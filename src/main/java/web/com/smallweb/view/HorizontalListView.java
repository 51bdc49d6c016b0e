/*
 * Lays the adapter's item views side by side in one row and scrolls them horizontally when the
 * user drags a finger. A data change or a new adapter sets data_changed, and the next measure pass
 * then rebuilds every child from the adapter. Each layout pass clamps scroll_x and places the
 * children at their measured widths, shifted left by scroll_x. Touches reach the children first
 * and are then fed to a GestureDetector, whose drags move scroll_x and whose confirmed single taps
 * become item clicks. Selection is not supported.
 */
package web.com.smallweb.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向的列表：按adapter的顺序从左到右排开，手指左右拖动，点击某项回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels of content hidden off the left edge; drags change it freely and onLayout clamps it
     * into the range 0 to the overflow width.
     */
    private int scroll_x;
    /**
     * Starts true so the first measure pass builds the children; every later rebuild waits for
     * this flag.
     */
    private boolean data_changed = true;
    private GestureDetector detector;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only sets the flag and requests a pass; the children are rebuilt later in onMeasure
            // through fillViews, not here.
            data_changed = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes dispatchTouchEvent report it as handled, which
                // keeps the rest of the gesture coming to this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old x minus the new x, so dragging the finger 20 px left adds
                // 20 and reveals items further right; the bound is applied later in onLayout.
                scroll_x += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 等子控件（如删除按钮）的点击先执行完，再回调条目点击
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // The child index doubles as the adapter position because fillViews adds
                        // exactly one child per item, in adapter order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                // A tap on the padding or past the last item is not consumed.
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching the old adapter stops its later changes from rebuilding this view.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // A new data set starts scrolled back to its first item.
        scroll_x = 0;
        data_changed = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Rebuilds every item view from scratch with no recycling, at most once per change.
     */
    private void fillViews() {
        if (!data_changed) return;
        // Cleared before the null check so that a missing adapter does not keep triggering
        // rebuilds; in that case the row simply has no children.
        data_changed = false;
        removeAllViewsInLayout();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // Adding the child in layout with the request suppressed keeps this rebuild, which
            // runs from onMeasure, from scheduling yet another layout.
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillViews();
        int padding_v = getPaddingTop() + getPaddingBottom();
        int max_height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Items without a fixed width get an unbounded spec, so each keeps its natural width
            // even when the row is wider than the view; scrolling covers the overflow.
            int child_width_spec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(child_width_spec, getChildMeasureSpec(heightMeasureSpec, padding_v, params.height));
            max_height = Math.max(max_height, child.getMeasuredHeight());
        }
        // Width comes from the parent's spec, while height is the tallest child plus the vertical
        // padding, limited by the height spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(max_height + padding_v, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Example: three 200 px items in a 500 px view with 10 px padding on each side give total
        // 600, inner width 480 and max_x 120; scroll_x 150 is clamped to 120, and the first child
        // starts at 10 - 120 = -110.
        int max_x = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // Clamping here covers drags, adapter resets and data that shrank.
        scroll_x = Math.max(0, Math.min(scroll_x, max_x));
        int child_left = getPaddingLeft() - scroll_x;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(child_left, getPaddingTop(), child_left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            child_left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children such as item buttons get the event first, and the detector still sees every
        // event afterwards, so a drag that starts on a button still scrolls the row.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= detector.onTouchEvent(ev);
        return handled;
    }
}
