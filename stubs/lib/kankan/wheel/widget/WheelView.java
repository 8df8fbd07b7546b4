// Small replacement for android-wheel's WheelView (kankan.wheel.widget): shows the current item of
// its adapter between its neighbours, and a vertical drag turns it by one item per item height
// (upward to later items), wrapping round when cyclic.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {
    /**
     * Fixed at three; the real wheel shows five by default and lets setVisibleItems change the
     * count.
     */
    private static final int VISIBLE_ITEMS = 3;

    private AbstractWheelTextAdapter adapter;
    private final View[] itemViews = new View[VISIBLE_ITEMS];
    private int currentItem;
    private boolean cyclic;
    private float downY;
    private int downItem;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        // No data-set observer is registered, so later changes to the adapter's data don't trigger
        // a redraw, unlike the real wheel.
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index out of range wraps round on a cyclic wheel and is ignored on another. */
    public void setCurrentItem(int index) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            // No changing listeners are told of the new item, unlike the real wheel.
            currentItem = index;
            invalidate();
        }
    }

    /** The adapter's view for the item at offset from the current one, laid out, or null past an end. */
    private View itemView(int offset, int width) {
        int count = adapter.getItemsCount();
        int index = currentItem + offset;
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        int slot = offset + VISIBLE_ITEMS / 2;
        View view = adapter.getItem(index, itemViews[slot], null);
        itemViews[slot] = view;
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (adapter != null && adapter.getItemsCount() > 0) {
            View view = adapter.getItem(currentItem, null, null);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight() * VISIBLE_ITEMS;
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private int itemHeight() {
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int itemHeight = itemHeight();
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            View view = itemView(offset, width);
            if (view == null) {
                continue;
            }
            float top = getPaddingTop() + (offset + VISIBLE_ITEMS / 2) * itemHeight
                    + (itemHeight - view.getHeight()) / 2f;
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), top);
            if (offset != 0) {
                // the neighbours show faded
                canvas.saveLayerAlpha(0, 0, width, view.getHeight(), 100);
            }
            view.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The wheel steps at once with no scrolling, fling or snap animation, unlike the
                // real one.
                int steps = (int) ((downY - event.getY()) / itemHeight());
                int count = adapter.getItemsCount();
                int index = downItem + steps;
                if (!cyclic) {
                    index = Math.max(0, Math.min(count - 1, index));
                }
                setCurrentItem(index);
                return true;
            default:
                return true;
        }
    }
}
