/*
 * Edits a guild's internal news, using the same 30-character countdown as the description editor.
 * The current news is preloaded from an intent extra, and submitting sends only the trimmed text
 * through InternalNewsSubmitCallback.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.InternalNewsSubmitCallback;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;

public class GuildEditInternalNewsActivity extends BaseActivity {
	private EditText newsInput;

	private TextView countView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guild_edit_internal_news);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

		bindViews();
		initData();
	}

	private void bindViews() {
		newsInput = (EditText) findViewById(R.id.et_internal_news);
		countView = (TextView) findViewById(R.id.tv_text_count);
	}

	private void initData() {
		newsInput.addTextChangedListener(new TextWatcher() {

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
                // Shows 30 minus the length; for example, 25 characters leaves 5, and text past 30
                // gives a negative number.
                countView.setText("" + (30 - s.length()));
            }
        });
		
		Intent data = getIntent();
		data.getIntExtra("guild_id", 0);
		// Setting the text triggers the watcher above, so the counter is correct before the user
		// types.
		newsInput.setText(data.getStringExtra("guild_internal_news"));
	}

	@Override
	public void exit() {
		finish();
	}

	@SuppressWarnings("unused")
	public void submitNews() {
		// Trimmed text is passed on without any length or emptiness check.
		String internalNews = newsInput.getText().toString().trim();
		new InternalNewsSubmitCallback(this).submitInternalNews(internalNews);
	}

	@SuppressWarnings("unused")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_return:
				finish();
				break;
			case R.id.btn_internal_news_submit:
				submitNews();
				break;
		}
	}
}
