package com.ixtania.founqforum.ui;

/**
 * Runnable posted to the list that selects row 0, scrolling the list to the top.
 */
class ScrollToTopRunnable implements Runnable {
    final ScrollToTopClickListener listener;

    ScrollToTopRunnable(ScrollToTopClickListener scrollToTopClickListener) {
        this.listener = scrollToTopClickListener;
    }

    @Override
    public void run() {
        this.listener.listView.setSelection(0);
    }
}
