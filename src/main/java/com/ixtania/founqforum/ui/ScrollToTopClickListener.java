/*
 * A click listener that scrolls the given list back to its first row.
 */
package com.ixtania.founqforum.ui;

import android.view.View;
import android.widget.ListView;

class ScrollToTopClickListener implements View.OnClickListener {
    final ListView listView;

    ScrollToTopClickListener(PostActivity activity, ListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        this.listView.post(new ScrollToTopRunnable(this));
    }
}
