/*
 * A vertical LinearLayout whose first child, topLayout, holds a pull-down header that a negative
 * top margin hides above the content. onInterceptTouchEvent takes over a downward drag when
 * canScroll reports the child at index 1 is at its top. onTouchEvent then moves the header margin
 * through doMovement, and on release fling either starts a refresh or collapses the header.
 * Animated moves run through the shared Scroller, and computeScroll copies its current Y into the
 * header margin. lastY is shared by both touch methods, and setTopView sets refreshTargetTop from
 * the header's height.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.welritro.main.MyInterface.RefreshView;

public class RefreshScrollView extends LinearLayout
        implements RefreshView
{
    private Context mContext;
    /**
     * Top margin of the collapsed header; -60 until setTopView replaces it with minus the header's
     * measured height.
     */
    private int refreshTargetTop = -60;

    public RefreshScrollView(Context paramContext)
    {
        super(paramContext);
        mContext = paramContext;
        init();
    }

    public Scroller scroller;
    private int lastY;
    private boolean isDragging = false;
    LinearLayout topLayout;

    public RefreshScrollView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        mContext = paramContext;
        init();
    }

    private void init()
    {
        setOrientation(LinearLayout.VERTICAL);

        scroller = new Scroller(mContext);

        topLayout = new LinearLayout(mContext);
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        topLayout.setOrientation(LinearLayout.VERTICAL);
        addView(topLayout);
    }

    /**
     * Returning true keeps the move and up events of the gesture coming here once a drag is
     * claimed.
     */
    public boolean onTouchEvent(MotionEvent paramMotionEvent)
    {
        int nowY = (int)paramMotionEvent.getRawY();

        switch (paramMotionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastY = nowY;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY is reset on every move, so deltaY is the finger travel since the previous
                // event, not since the press.
                int deltaY = nowY - lastY;
                LayoutParams lp = (LayoutParams) topLayout.getLayoutParams();

                // Caps one step at 20 minus the current margin. At margin -60 the cap is 80 px,
                // which doMovement scales to at most 24 px, moving the header to -36.
                if (deltaY > 20 + (lp.topMargin * -1)) {
                    deltaY = 20 + (lp.topMargin * -1);
                }

                // isDragging is never set to true here, so every move reaches doMovement.
                if (isDragging == false) {
                    doMovement(deltaY);
                }

                lastY = nowY;
                break;
            case MotionEvent.ACTION_UP:
                fling();
                break;
        }

        return true;
    }

    /**
     * A margin of 0 or more means the whole header is showing.
     */
    private void fling()
    {
        LayoutParams lp = (LayoutParams)topLayout.getLayoutParams();
        if (lp.topMargin >= 0) {
            refresh();
        } else {
            returnInitState();
        }
    }

    /**
     * Scrolls from the current margin by refreshTargetTop, so a fully shown header at 0 ends at
     * refreshTargetTop. computeScroll never lets the margin go below that value. The direct
     * computeScroll call applies the first frame at once, and invalidate keeps later frames
     * coming.
     */
    public void returnInitState() {
        LayoutParams lp = (LayoutParams)topLayout.getLayoutParams();
        int i = lp.topMargin;
        scroller.startScroll(0, i, 0, refreshTargetTop);
        computeScroll();
        invalidate();
    }

    /**
     * Only notifies the listener; the header stays where the drag left it.
     */
    private void refresh() {
        if (refreshListener != null) {
            refreshListener.onRefreshing();
            refreshListener.onRefresh();
        }
    }

    /**
     * Animates from the current margin by -i to 0, parking the header fully open while a refresh
     * runs.
     */
    public void onRefresh() {
        LayoutParams lp = (LayoutParams)topLayout.getLayoutParams();
        int i =lp.topMargin;
        refreshListener.onRefreshing();
        scroller.startScroll(0, i, 0, 0 - i);
        invalidate();
    }

    /**
     * Called by the framework while drawing. Each frame writes the scroller's Y into the header
     * margin and invalidates again until the scroll ends. The Math.max clamp keeps the header from
     * moving above its collapsed position.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int i = scroller.getCurrY();
            LayoutParams lp = (LayoutParams)topLayout.getLayoutParams();
            int j = Math.max(i, refreshTargetTop);
            lp.topMargin = j;
            topLayout.setLayoutParams(lp);
            topLayout.invalidate();
            invalidate();
        }
    }

    /**
     * Moves the header by 30% of the finger travel, so a 20 px move from margin -60 gives -54.
     * Nothing moves while no listener is set.
     */
    private void doMovement(int paramInt) {
        if (refreshListener != null) {
            LayoutParams lp = (LayoutParams)topLayout.getLayoutParams();
            float i = lp.topMargin;
            float f = paramInt * 0.3F;
            lp.topMargin = (int)(i + f);
            topLayout.setLayoutParams(lp);
            topLayout.invalidate();
            invalidate();

            // A fully shown header (topMargin 0 or more) refreshes on release, as fling does.
            if (lp.topMargin < 0)
            {
                refreshListener.onPullToRefresh();
            }
            else if (lp.topMargin >= 0)
            {
                refreshListener.onReleaseToRefresh();
            }
        }
    }

    public void setRefreshEnabled(boolean paramBoolean) {
    }

    /**
     * Tells the listener the refresh is done before the header animates shut.
     */
    public void finishRefresh() {
        if (refreshListener != null) {
            refreshListener.onDone();
        }
        returnInitState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
    {
        int action = paramMotionEvent.getAction();
        int i = (int)paramMotionEvent.getRawY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                lastY = i;
                break;
            case MotionEvent.ACTION_MOVE:
                // Updating lastY here too lets a gesture that is later intercepted measure its
                // first step in onTouchEvent from the latest position.
                int j = i - lastY;
                lastY = i;
                // Only a downward step over 6 px with the content at its top is taken. Anything
                // else returns false so the child keeps the gesture.
                if (j > 6 && canScroll()) {
                    return true;
                }
                break;
        }

        return false;
    }

    private RefreshListener refreshListener;
    @Override
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Only a ListView with rows or a ScrollView at index 1 can report being at its top; any other
     * child, or no child, gives false. A ListView counts as at its top when position 0 is first
     * and its top edge is within 3 px of the list padding.
     */
    private boolean canScroll()
    {
        if (getChildCount() > 1) {
            View childView = getChildAt(1);
            if ((childView instanceof ListView) && ((ListView)childView).getChildCount() > 0) {
                int firstTop = ((ListView)childView).getChildAt(0).getTop();
                int top = ((ListView)childView).getListPaddingTop();

                if (Math.abs(firstTop - top) < 3 && ((ListView)childView).getFirstVisiblePosition() == 0) {
                    return true;
                }
            } else if ((childView instanceof ScrollView)) {
                if (((ScrollView)childView).getScrollY() == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setButtomView(View paramView)
    {
    }

    public void setRefreshMode(int paramInt)
    {
    }

    /**
     * Starts the same scroll as returnInitState but neither applies a frame nor invalidates, so
     * the header moves only when the view is next drawn.
     */
    public void setDefault() {
        LayoutParams lp = (LayoutParams)topLayout.getLayoutParams();
        int i = lp.topMargin;
        scroller.startScroll(0, i, 0, refreshTargetTop);
    }

    /**
     * True while the header's height is still unknown and the pre-draw listener still has to act.
     */
    boolean firstHeadView = true;
    @Override
    public void setTopView(final View view, float rate) {
        // A null view leaves the current header in place.
        if (view != null) {
            topLayout.removeAllViews();
            topLayout.addView(view);
            firstHeadView = true;
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // On the first draw with a known height, the header collapses to minus that
                    // height, and the listener gets onRefresh to start a first load.
                    if (firstHeadView && view.getMeasuredHeight() != 0) {
                        refreshTargetTop = -view.getMeasuredHeight();
                        returnInitState();
                        firstHeadView = false;
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                    // Once the height is handled, the listener removes itself, so the work happens
                    // at most once per header.
                    if (!firstHeadView) {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
            // If the header was already measured, the target is set now and the pre-draw listener
            // only removes itself.
            if (view.getMeasuredHeight() != 0) {
                refreshTargetTop = - view.getMeasuredHeight();
                firstHeadView = false;
            }
        }
    }
}
