// Small replacement for EnhancedListView (de.timroes.android.listview): a ListView whose rows are
// dismissed by a horizontal swipe toward the set direction: a drag past half the row's width, or a
// fling fast enough to cross the row in half a second.
// The row's swiping layout follows the finger, and a dismissed row's position goes to the
// OnDismissCallback. No undo is offered.
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class EnhancedListView extends ListView {

    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    /** What a dismiss callback may return to offer an undo; this replacement offers none. */
    public abstract static class Undoable {
    }

    /**
     * Only START exists here; the real enum also has BOTH and END.
     */
    public enum SwipeDirection {
        START
    }

    private OnDismissCallback dismissCallback;
    private SwipeDirection swipeDirection;
    private int swipingLayout;
    private boolean swipeEnabled;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View swipeView;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setSwipeDirection(SwipeDirection direction) {
        this.swipeDirection = direction;
    }

    public void setSwipingLayout(int swipingLayoutId) {
        this.swipingLayout = swipingLayoutId;
    }

    public void enableSwipeToDismiss() {
        // No dismiss callback is checked for here; the real list throws IllegalStateException when
        // none is set, while here swipes just stay off until one is.
        this.swipeEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    /** Follows a swipe over a row; true while the swipe takes the touch. */
    private boolean swipe(MotionEvent ev) {
        if (!swipeEnabled || dismissCallback == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (swiping) {
                    return true;
                }
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swipeView = null;
                if (downPosition != INVALID_POSITION) {
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    View layout = swipingLayout != 0 ? row.findViewById(swipingLayout) : null;
                    swipeView = layout != null ? layout : row;
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swipeView == null) {
                    return false;
                }
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - downX;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && towardDirection(dx)) {
                    swiping = true;
                    requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    swipeView.setTranslationX(towardDirection(dx) ? dx : 0);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    swipeView = null;
                    return false;
                }
                velocityTracker.addMovement(ev);
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                float moved = ev.getX() - downX;
                boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP && towardDirection(moved)
                        && (Math.abs(moved) > getWidth() / 2
                        || (Math.abs(vx) > getWidth() * 2 && towardDirection(vx)));
                // The row snaps back at once with no slide-out animation; the real list animates
                // the row away before calling onDismiss.
                swipeView.setTranslationX(0);
                swipeView = null;
                swiping = false;
                if (dismiss) {
                    // The returned Undoable is ignored, where the real list keeps it to offer an
                    // undo.
                    dismissCallback.onDismiss(this, downPosition);
                }
                return true;
            default:
                return swiping;
        }
    }

    /** Whether a horizontal move by dx goes toward the set swipe direction (START: the leading edge). */
    private boolean towardDirection(float dx) {
        if (swipeDirection != SwipeDirection.START) {
            return dx != 0;
        }
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        return rtl ? dx > 0 : dx < 0;
    }
}
