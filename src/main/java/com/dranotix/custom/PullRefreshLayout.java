package com.dranotix.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull down to refresh, and pull up at the end of the list to load more. Each ends with the
 * matching finish call; a second pull is ignored until then.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public RefreshListener refreshListener;
    public boolean loadingMore;
    private float downY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            if (refreshListener != null) refreshListener.onRefresh();
        });
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && downY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            View list = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
            if (list != null && !list.canScrollVertically(1)) loadMore();
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Asks the listener for the next page unless a load or refresh is running. */
    public void loadMore() {
        if (loadingMore || isRefreshing() || refreshListener == null) return;
        loadingMore = true;
        refreshListener.onLoadMore();
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        loadingMore = false;
    }
}
