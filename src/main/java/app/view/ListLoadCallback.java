package app.view;

import com.ixtania.founqforum.entity.ObjectList;

/**
 * A screen that shows a paged list: a page request starts, ends, fails, or hands over the page
 * (then whatever extra the request passes on).
 */
public interface ListLoadCallback<T> {

    void onListStart();

    void onListFinish();

    void onListFailure();

    void onListLoaded(ObjectList<T> list, Object... extra);
}
