package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.AppInfo;

import com.ixtania.founqforum.R;

public class CopyrightActivity extends BaseActivity{
    private TextView versionView;

    private void initViews() {
        versionView = (TextView) findViewById(R.id.tv_version_name);
    }

    private void showVersion() {
        // Must run after initViews, which finds the text view written here; the text is "version:"
        // followed by the version name.
        this.versionView.setText("version:" + AppInfo.getVersionName(this));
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
        setContentView(R.layout.activity_copyright);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        showVersion();
    }
}
