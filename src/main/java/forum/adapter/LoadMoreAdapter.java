/*
 * Holds a loading flag and an empty flag for adapters that page in data, which subclasses read
 * when drawing their footer. The onX callbacks do nothing here; subclasses override them, as
 * ThreadListAdapter does to change its footer text.
 */
package forum.adapter;

import android.widget.BaseAdapter;

abstract public class LoadMoreAdapter extends BaseAdapter {

    private boolean loading = false;

    private boolean empty = false;

    public void startLoading() {
        loading = true;
    }

    public void stopLoading() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void markEmpty() {
        empty = true;
    }

    public void clearEmpty() {
        empty = false;
    }

    public boolean isMarkedEmpty() {
        return empty;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void onLoadMoreFailed() {
    }

    public void onDataLoaded() {
    }

    public void onRefreshFailed() {
    }

    public void onNoMoreData() {
    }
}
