package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library, served
 * only as a 2013 apklib with sources and res, not buildable here as is). A vertical LinearLayout: a
 * header line that shows the refreshing label while refreshing, then the refreshable view. As in the
 * real library, setRefreshing() shows the header and calls the OnRefreshListener, and child views
 * written inside it in a layout go into the refreshable view. No touch pull: a pull is setRefreshing(true).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final TextView headerView;
    private CharSequence refreshingLabel = "Loading...";
    private boolean refreshing;
    /** The listener call that waits for the header to scroll in (null when none). */
    private Runnable pendingRefresh;
    private static final Timer SCROLL = new Timer("pull-to-refresh header", true);
    private static final long SCROLL_MILLIS = 250;
    private OnRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setVisibility(GONE);
        super.addView(headerView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Views added to this layout (e.g. the children written in XML) go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Shows the refreshing header and calls the OnRefreshListener: when doScroll, once the header has
     * scrolled in (SCROLL_MILLIS later, on the main thread), unless the refresh is complete by then;
     * else at once. Does nothing while already refreshing.
     */
    public final void setRefreshing(boolean doScroll) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerView.setText(refreshingLabel);
        headerView.setVisibility(VISIBLE);
        if (doScroll) {
            final Handler main = new Handler(Looper.getMainLooper());
            pendingRefresh = new Runnable() {
                @Override
                public void run() {
                    if (pendingRefresh == this) {
                        pendingRefresh = null;
                        callRefreshListener();
                    }
                }
            };
            final Runnable call = pendingRefresh;
            SCROLL.schedule(new TimerTask() {
                @Override
                public void run() {
                    main.post(call);
                }
            }, SCROLL_MILLIS);
        } else {
            callRefreshListener();
        }
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        pendingRefresh = null;
        if (refreshing) {
            refreshing = false;
            headerView.setVisibility(GONE);
        }
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                refreshingLabel = label;
                headerView.setText(label);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
            }
        };
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }
}
