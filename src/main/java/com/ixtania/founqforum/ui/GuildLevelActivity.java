/*
 * Shows a guild's level progress from a Guild object passed as the "guild_info" intent extra. The
 * level label, the prosperity fraction and the progress bar are all derived from that object once
 * in initData. An "about" row opens WebHelpActivity with the grade explanation page from H5Urls.
 */
package com.ixtania.founqforum.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Guild;

import app.api.H5Urls;

public class GuildLevelActivity extends BaseActivity {

	private Guild guild;

	private TextView levelView;

	private TextView prosperityView;

	private ProgressBar levelProgressBar;

	private TextView currentLevelView;

	private TextView nextLevelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guild_level);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

		bindViews();
		initData();
	}

	@SuppressLint("SetTextI18n")
    private void bindViews() {
		levelView = (TextView) findViewById(R.id.tv_guild_level);
		prosperityView = (TextView) findViewById(R.id.tv_guild_grow_prosperity);
		levelProgressBar = (ProgressBar) findViewById(R.id.pb_guild_level_progress);
		currentLevelView = (TextView) findViewById(R.id.tv_current_level);
		nextLevelView = (TextView) findViewById(R.id.tv_next_level);
	}

	@SuppressLint("SetTextI18n")
    private void initData() {
		Intent data = getIntent();
		// The extra is required; the lines below dereference guild without a null check.
		guild = (Guild) data.getSerializableExtra("guild_info");
		levelView.setText("LV." + guild.getGuildLevel());
		// The fraction and the bar share the same two values. For example, 120 accumulated and 300
		// needed shows "120/300" with the bar 40% full.
		prosperityView.setText(guild.getAccProsperity() + "/" + guild.getNextLevelProsperity());
		levelProgressBar.setMax(guild.getNextLevelProsperity());
		levelProgressBar.setProgress(guild.getAccProsperity());
		currentLevelView.setText("" + guild.getGuildLevel());
		// The next level is always the current level plus one, so LV.3 shows 3 and 4 at the two
		// ends of the bar.
		nextLevelView.setText("" + (guild.getGuildLevel() + 1));
	}

	@SuppressWarnings("unused")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_return:
				finish();
				break;
			case R.id.ll_guild_level_about:
                Intent intent = new Intent();
                intent.setClass(this, WebHelpActivity.class);
                intent.putExtra("web_title", "等级说明");
                H5Urls urls= new H5Urls(this);
                // The URL comes from H5Urls, which is built with this activity as its argument,
                // and WebHelpActivity reads it together with the title extra.
                intent.putExtra("web_url", urls.gradeExplainUrl());
                startActivity(intent);
                break;
		}
	}
}
