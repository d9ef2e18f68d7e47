package com.almero.server.aot.drag;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.server.aot.menu.AotContainer;
import com.almero.server.aot.menu.AotItem;

/**
 * Moves a dragged menu item: the item under the finger gives up its place to it, and at the
 * scroll view's edges the pages slide. Each move marks the order dirty.
 */
public class DragController {

    /** Told when the finger lifts (dropped) or the drag is cancelled. */
    public interface DragListener {
        void onDragEnd(boolean dropped);
    }

    public static final int DRAG_ACTION_MOVE = 0;

    private final int mEdgeSize;
    private View mScrollView;
    private AotContainer mDragScroller;
    private DragListener mDragListener;
    private ViewGroup mDragLayer;
    private View mDragView;
    private boolean mInEdge;
    private boolean mDirty;

    public DragController(Context context) {
        mEdgeSize = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    public void setScrollView(View scrollView) {
        mScrollView = scrollView;
    }

    public void setDragScoller(AotContainer scroller) {
        mDragScroller = scroller;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    public void setDragLayer(ViewGroup dragLayer) {
        mDragLayer = dragLayer;
    }

    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        mDragView = v;
        mInEdge = false;
    }

    public boolean isDirty() {
        return mDirty;
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    /** Takes the drag layer's touches (in its coordinates) while an item is dragged. */
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragView == null) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                boolean inEdge = x < mEdgeSize || x > mScrollView.getWidth() - mEdgeSize;
                if (inEdge && !mInEdge) {
                    if (x < mEdgeSize) {
                        mDragScroller.scrollLeft();
                    } else {
                        mDragScroller.scrollRight();
                    }
                }
                mInEdge = inEdge;
                View target = findItem(mDragScroller, x, y);
                if (target != null && target != mDragView) {
                    moveTo(mDragView, target);
                    mDirty = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragView.setVisibility(View.VISIBLE);
                mDragView = null;
                mDragListener.onDragEnd(ev.getAction() == MotionEvent.ACTION_UP);
                break;
        }
        return true;
    }

    /** The item whose bounds, in the drag layer's coordinates, hold the point. */
    private View findItem(View v, int x, int y) {
        if (v instanceof AotItem) {
            Rect bounds = new Rect();
            v.getDrawingRect(bounds);
            mDragLayer.offsetDescendantRectToMyCoords(v, bounds);
            return bounds.contains(x, y) ? v : null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findItem(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** On one page the item moves to the target's place; across pages the two swap. */
    private static void moveTo(View item, View target) {
        ViewGroup from = (ViewGroup) item.getParent();
        ViewGroup to = (ViewGroup) target.getParent();
        int index = to.indexOfChild(target);
        if (from == to) {
            from.removeView(item);
            to.addView(item, index);
            return;
        }
        int fromIndex = from.indexOfChild(item);
        ViewGroup.LayoutParams itemParams = item.getLayoutParams();
        from.removeView(item);
        to.removeView(target);
        to.addView(item, index, target.getLayoutParams());
        from.addView(target, fromIndex, itemParams);
    }
}
