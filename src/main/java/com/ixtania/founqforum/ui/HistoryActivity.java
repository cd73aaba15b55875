/*
 * Shows the browsing history in a plain ListView whose rows come from BrowseHistoryAdapter. The
 * adapter is given only this activity, and the view lookup must come before the adapter is
 * attached.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;

import forum.adapter.BrowseHistoryAdapter;

public class HistoryActivity extends BaseActivity {

    private ListView historyListView;
    private BrowseHistoryAdapter historyAdapter;

    private void initViews() {
        historyListView = (ListView) findViewById(R.id.lv_post_history);
    }

    private void initAdapter() {
        // Built with only the context, so this class passes it no data and does not refresh it.
        historyAdapter = new BrowseHistoryAdapter(this);
        historyListView.setAdapter(historyAdapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // initViews must run first, or initAdapter would attach the adapter to a null list view.
        initViews();
        initAdapter();
    }
}
