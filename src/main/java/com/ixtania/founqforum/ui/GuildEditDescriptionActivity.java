/*
 * Edits a guild's description. The current text and the guild id come in as intent extras, and a
 * counter shows how many of 30 characters remain. The trimmed text is sent through
 * GuildDescriptionEditRequest with that id.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.GuildDescriptionEditRequest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;

public class GuildEditDescriptionActivity extends BaseActivity {
	private EditText descriptionInput;

	private TextView countView;

	/**
	 * Read from the "guild_id" extra; it is 0 if the caller did not supply one.
	 */
	private int guildId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guild_edit_description);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		bindViews();
		initData();
	}

	private void bindViews() {
		descriptionInput = (EditText) findViewById(R.id.et_introduction_text);
		countView = (TextView) findViewById(R.id.tv_text_count);
	}

	private void initData() {
		descriptionInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is 30 minus the current length; for example, 12 characters shows
				// 18. Nothing here clamps it, so longer text shows a negative number.
				countView.setText("" + (30 - s.length()));
			}
		});
		
		Intent data = getIntent();
		guildId = data.getIntExtra("guild_id", 0);
		// setText fires the watcher, so the counter already reflects the preloaded text on first
		// display.
		descriptionInput.setText(data.getStringExtra("guild_description"));
	}

	@Override
	public void exit() {
		finish();
	}

	@SuppressWarnings("unused")
	public void submitDescription() {
		// No emptiness check happens here; an empty trimmed string is passed on as is.
		String description = descriptionInput.getText().toString().trim();
		(new GuildDescriptionEditRequest(this)).submitDescription(guildId, description);
	}

	@SuppressWarnings("unused")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_return:
			finish();
			break;
		case R.id.btn_introduction_submit:
			submitDescription();
			break;
		}
	}
}
