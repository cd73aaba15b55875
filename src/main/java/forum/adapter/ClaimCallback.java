/*
 * After a claim request succeeds, sets the listener's task to status 2 and restyles its card the
 * way TaskAdapter shows claimed tasks, with clicks turned off.
 */
package forum.adapter;

import callback.SimpleCallback;

import compat.ColorUtil;

class ClaimCallback extends SimpleCallback {
    final  TaskClickListener listener;

    @Override
    public void showData(Object... responseData) {
        // Changing the shared task object means a later rebind of the row also shows it as
        // claimed.
        listener.task.setTiroTaskStatus(2);
        listener.tv.setText("已领取");
        listener.tv.setTextColor( ColorUtil.getColor(listener.adapter.context,android.R.color.white));
        listener.cv.setCardBackgroundColor(0xffB2B1B5);
        listener.cv.setClickable(false);
    }

    ClaimCallback(TaskClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void hideLoading() {

    }
}
