/*
 * Keeps visibleToUser in step with both fragment show/hide transactions and the pager's
 * user-visible hint. It calls onVisibleLoad on every show and onInvisible on every hide, so
 * subclasses decide when to load.
 */
package app.fragment;

/**
 * 支持ViewPager懒加载的Fragment基类
 */
public abstract class LazyLoadFragment extends PermissionFragment {

    protected boolean visibleToUser;//当前是否对用户可见

    protected void dispatchVisible() {
        onVisibleLoad();
    }

    protected abstract void onVisibleLoad();

    protected void onInvisible() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            visibleToUser = true;
            dispatchVisible();
        } else {
            visibleToUser = false;
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the framework after super stores it, instead of using the
        // argument.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            dispatchVisible();
        } else {

            visibleToUser = false;
            onInvisible();
        }
    }
}
