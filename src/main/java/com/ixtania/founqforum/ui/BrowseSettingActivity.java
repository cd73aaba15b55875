/*
 * Lets the user choose the browse sort order, by reply or by publish time, and saves each choice
 * to AppPrefs at once. The stored sort value 1 or 2 maps to selector index 0 or 1. Leaving by the
 * return button or the back key goes through exit, which returns the current choice to the caller.
 */
package com.ixtania.founqforum.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.util.AppPrefs;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.BrowseConfig;

public class BrowseSettingActivity extends BaseActivity{
	private int sortIndex;
	private ImageView[] selectorViews;
	private BrowseConfig config;

	private void initViews() {

		selectorViews = new ImageView[2];
		selectorViews[0] = (ImageView) findViewById(R.id.iv_selecter_1);
		selectorViews[1] = (ImageView) findViewById(R.id.iv_selecter_2);
	}

	private void loadConfig() {
		config = AppPrefs.getBrowseConfig(this);
		int sort = config.getSort();
		// A stored value of 1 selects index 0 and 2 selects index 1; any value outside 1..2 leaves
		// both indicators hidden.
		selectSort(sort - 1);
	}

	@Override
	public void exit() {
		Intent intent = new Intent();
		// Converts back to the stored numbering, so index 1 sends 2. The result code is 1 rather
		// than RESULT_OK.
		intent.putExtra("browse_config_sort", sortIndex + 1);
		setResult(1, intent);
		finish();
	}

	public void selectSort(int position) {
		this.sortIndex = position;
		// Exactly one indicator is visible for positions 0 and 1; the loop assumes selectorViews
		// has two entries.
		for (int i = 0; i < 2; i++) {
			if (i == position) {
				selectorViews[i].setVisibility(View.VISIBLE);
			} else {
				selectorViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ibtn_return:
				exit();
				break;
			case R.id.ll_sort_by_reply:
				selectSort(0);
				config.setSort(1);
				AppPrefs.setBrowseConfig(this, config);
				break;
			case R.id.ll_sort_by_publish:
				selectSort(1);
				config.setSort(2);
				AppPrefs.setBrowseConfig(this, config);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_setting);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		initViews();
		loadConfig();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is intercepted so the caller still receives the sort result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
