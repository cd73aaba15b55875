/*
 * Static contact screen that inflates its layout, uses the toolbar as the action bar with the
 * title hidden, and closes when the return button is clicked; initViews and initListeners do
 * nothing.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;

public class ContactUsActivity extends BaseActivity{
    private void initViews() {

    }

    private void initListeners() {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initListeners();
    }

}
