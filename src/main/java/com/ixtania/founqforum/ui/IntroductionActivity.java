/*
 * Edits a short personal introduction and returns it to the caller. onCreate sets up the toolbar
 * and binds the two views. setupInput then prefills the text from the launching intent's
 * "introduction" extra and keeps a remaining-character counter in step with it. The submit button
 * writes the trimmed text back into that same intent under the same key and finishes with
 * RESULT_OK.
 */
package com.ixtania.founqforum.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;

/**
 * 个人介绍界面
 */
public class IntroductionActivity extends BaseActivity {

    // 界面控件
    private EditText editIntroduction;
    private TextView textCount;

    /**
     * 绑定控件
     */
    private void bindViews() {
        editIntroduction = (EditText) findViewById(R.id.et_introduction_text);
        textCount = (TextView) findViewById(R.id.tv_text_count);
    }

    /**
     * 初始化文本框
     */
    private void setupInput() {
        // Registered before the prefill below, so setText already fires afterTextChanged and the
        // counter starts filled in rather than blank.
        editIntroduction.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                // 显示剩余可输入字数
                textCount.setText("" + (30 - length));
            }
        });

        String introduction = getIntent().getStringExtra("introduction");
        editIntroduction.setText(introduction);
        // Places the cursor after the prefilled text so typing appends to it.
        editIntroduction.setSelection(introduction.length());
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_return:
                // Finishes without setResult, so the caller receives the default cancelled result.
                finish();
                break;
            case R.id.btn_introduction_submit:
                // Reuses the launching intent, so any other extras it carried go back to the
                // caller too.
                Intent intent = getIntent();
                intent.putExtra("introduction", editIntroduction.getText().toString().trim());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bindViews();
        setupInput();
    }
}
