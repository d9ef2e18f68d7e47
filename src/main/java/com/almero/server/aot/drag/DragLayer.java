package com.almero.server.aot.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.almero.server.aot.menu.AotContainer;

/**
 * The layer over the menu's pages. In edit mode, from a long press until the finger lifts, it
 * takes the touches and hands them to the drag controller; then it tells its callback.
 */
public class DragLayer extends FrameLayout implements DragController.DragListener {

    public interface Callback {
        boolean dragHandler(int nMsg);
    }

    static final int MSG_DROP = 2;
    static final int MSG_CANCEL = 3;
    static final int EDIT_TINT = 0x3300897B;

    private DragController mDragController;
    private View mChildLayout;
    private Callback mCallback;
    private boolean mEditMode;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    public void setChildLayout(View child) {
        mChildLayout = child;
    }

    public void setDragLayerCallback(Callback callback) {
        mCallback = callback;
    }

    /** Edit mode tints the pages until the drag ends. */
    public void changeModeToEdit(AotContainer container) {
        mEditMode = true;
        container.setBackgroundColor(EDIT_TINT);
    }

    @Override
    public void onDragEnd(boolean dropped) {
        mEditMode = false;
        mChildLayout.setBackground(null);
        mCallback.dragHandler(dropped ? MSG_DROP : MSG_CANCEL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEditMode || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mEditMode ? mDragController.onTouchEvent(ev) : super.onTouchEvent(ev);
    }
}
