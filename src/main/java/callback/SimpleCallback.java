package callback;

import app.view.DataView;

/**
 * A DataView that does nothing: callers override only the stages they care about.
 */
public class SimpleCallback implements DataView {

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void showData(Object... data) {
    }
}
