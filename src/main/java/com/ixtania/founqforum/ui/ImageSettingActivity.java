/*
 * Lets the user choose one of three image quality modes, stored through ImageQualityPrefs. One
 * checkmark view marks the current mode. On start, the stored mode picks which mark shows, and
 * each option click moves the mark and saves the matching mode at once, with no confirm step.
 * Views must be looked up before initSetting highlights the stored choice.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;

import app.api.ImageQualityPrefs;

public class ImageSettingActivity extends BaseActivity {

    private ImageQualityPrefs sizeSetting;
    /**
     * Index 0 is the auto row, 1 the high row and 2 the low row, matching the mode values saved in
     * onClick.
     */
    private ImageView[] sizeSelectors = new ImageView[3];

    private void initViews() {
        sizeSelectors[0] = (ImageView) findViewById(R.id.iv_selecter_1);
        sizeSelectors[1] = (ImageView) findViewById(R.id.iv_selecter_2);
        sizeSelectors[2] = (ImageView) findViewById(R.id.iv_selecter_3);
    }

    private void initSetting() {
        sizeSetting = new ImageQualityPrefs(this);
        // Read as an int, while onClick saves it as the strings "0" to "2". The two must keep
        // mapping to the same indexes.
        int index = sizeSetting.getQualityMode();
        highlightSelector(index);
    }

    public void highlightSelector(int index) {
        // Shows exactly one marker for an index from 0 to 2. For example, index 1 shows the middle
        // marker and hides the first and last. An index outside that range hides all three.
        for (int i = 0; i < 3; i++) {
            if (i == index) {
                sizeSelectors[i].setVisibility(View.VISIBLE);
            } else {
                sizeSelectors[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_imagesize_auto:
                // The marker is updated before saving, and the saved value takes effect at once
                // with no confirm step.
                highlightSelector(0);
                sizeSetting.setQualityMode("0");
                break;
            case R.id.ll_imagesize_high:
                highlightSelector(1);
                sizeSetting.setQualityMode("1");
                break;
            case R.id.ll_imagesize_low:
                highlightSelector(2);
                sizeSetting.setQualityMode("2");
                break;
            case R.id.ibtn_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        initSetting();
    }
}
