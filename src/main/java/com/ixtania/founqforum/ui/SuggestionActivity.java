/*
 * A help-and-feedback screen that only routes taps: it inflates its layout, puts up the toolbar
 * without a title, and onClick either closes the screen or opens the feedback form or the list of
 * the user's own feedback.
 */
package com.ixtania.founqforum.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;

/**
 * 描述:建议与反馈 Activity.
 **/
public class SuggestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setupViews();
        setupListeners();
    }

    private void setupViews() {

    }

    private void setupListeners() {

    }

    /**
     * Dispatches by view id. One Intent is built before the switch, and only the two branches that
     * open a screen give it a target class; the return button just finishes.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;

            case R.id.ll_feedback:
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_feedback:
                intent.setClass(this, MyFeedbackActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
