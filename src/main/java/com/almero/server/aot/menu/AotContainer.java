/*
 * Lays out its children as full-width pages in a row and shows one page by scrolling to it. Swipes
 * in the touch methods and the scrollLeft and scrollRight calls all go through scrollToPage. It
 * clamps the page, animates scrollX and notifies both listeners. onLayout reapplies the current
 * page's offset, so a resize keeps the same page in view.
 */
package com.almero.server.aot.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.almero.server.aot.AlwaysOnTopMenu;

/**
 * The pages of the always-on-top menu side by side, one page wide: a swipe, or a scroll call,
 * slides to the next page. The menu hears of each page change and of the end of each slide.
 */
public class AotContainer extends ViewGroup {

    public interface ChangedChildViewListener {
        void onChangedChildView(int childIndex);
    }

    private final int mTouchSlop;
    /**
     * Caps the reachable pages together with the child count; at the default of 1, only page 0 can
     * be shown.
     */
    private int mMaxPage = 1;
    private int mCurrentPage;
    private float mDownX;
    private ChangedChildViewListener mChangedChildViewListener;
    private AlwaysOnTopMenu mAnimationEndListener;

    public AotContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaxPage(int maxPage) {
        mMaxPage = maxPage;
    }

    public void setChangedChildViewListener(ChangedChildViewListener listener) {
        mChangedChildViewListener = listener;
    }

    public void setAnimationEndListener(AlwaysOnTopMenu listener) {
        mAnimationEndListener = listener;
    }

    public void scrollLeft() {
        scrollToPage(mCurrentPage - 1);
    }

    public void scrollRight() {
        scrollToPage(mCurrentPage + 1);
    }

    /** Slides to the page, kept within the pages there are. */
    public void scrollToPage(int page) {
        // Clamps to 0..min(mMaxPage, children)-1: with mMaxPage 3 and 5 pages, 4 becomes 2 and -1
        // becomes 0; with no children the result is 0.
        page = Math.max(0, Math.min(page, Math.min(mMaxPage, getChildCount()) - 1));
        // An unchanged page starts no animation and notifies no listener.
        if (page == mCurrentPage) {
            return;
        }
        mCurrentPage = page;
        ObjectAnimator slide = ObjectAnimator.ofInt(this, "scrollX", page * getWidth());
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimationEndListener != null) {
                    mAnimationEndListener.endAnimation();
                }
            }
        });
        slide.start();
        // The page listener hears right after the slide starts, while the end listener hears only
        // when the slide finishes.
        if (mChangedChildViewListener != null) {
            mChangedChildViewListener.onChangedChildView(page);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // Every page is forced to the container's width; the height is the tallest page's,
            // resolved against the parent's limit.
            page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = Math.max(height, page.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            page.layout(i * width, 0, (i + 1) * width, page.getMeasuredHeight());
        }
        // Page i sits at x = i * width, so scrolling to mCurrentPage * width (for example 2 * 720
        // = 1440) keeps the current page in view after a size change.
        scrollTo(mCurrentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down position is recorded here too, because once a child takes the gesture, this
            // view's onTouchEvent sees no ACTION_DOWN.
            mDownX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A leftward swipe past the slop shows the next page: a down at 500 and an up at 300
            // give dx -200, so scrollRight runs.
            float dx = ev.getX() - mDownX;
            if (dx < -mTouchSlop) {
                scrollRight();
            } else if (dx > mTouchSlop) {
                scrollLeft();
            }
        }
        return true;
    }
}
