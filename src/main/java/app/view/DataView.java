package app.view;

/**
 * A screen that shows what one request brings: the request starts, ends, fails, or hands over its
 * data (the parsed result first, then whatever extra the request passes on).
 */
public interface DataView {

    void showLoading();

    void hideLoading();

    void onLoadFailed();

    void showData(Object... data);
}
