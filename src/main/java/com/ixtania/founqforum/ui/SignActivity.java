/*
 * Shows the current month's sign-in calendar and a sign button. initViews creates the
 * SignInfoCallback and looks up the views. setupCalendar then builds the CalendarAdapter, sizes
 * the list to fit its weeks, labels the month and requests the sign info. The result arrives in
 * showData, which passes the signed days and a festival list to the adapter and greys out the
 * button when the reported day is among the signed days. refreshSign highlights today again and
 * repeats the request.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.SignInCallback;
import app.forum.request.SignInfoCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.SignInfo;

import app.api.H5Urls;
import app.util.ScreenUtils;

import app.view.DataView;

import java.util.Calendar;
import java.util.List;

import forum.adapter.CalendarAdapter;

public class SignActivity extends BaseActivity implements DataView {
    private CalendarAdapter calendarAdapter;
    private TextView monthText;
    private TextView oldCalendarText;
    private ListView calendarList;
    private Button signButton;

    private SignInfoCallback signPresenter;

    private void initViews() {
        signPresenter = new SignInfoCallback(this, this);

        monthText = findViewById(R.id.tv_sign_month);
        calendarList = findViewById(R.id.lv_calendar);
        signButton = findViewById(R.id.btn_sign);
        oldCalendarText = findViewById(R.id.tv_old_huang_calendar);
    }

    /**
     * Fixes the list height at the adapter's week count times 61 dp, converted to pixels; for
     * example, 5 weeks gives 305 dp. calendarAdapter must already be set.
     */
    private void adjustCalendarHeight() {
        ViewGroup.LayoutParams params = calendarList.getLayoutParams(); //取控件当前的布局参数
        int height = ScreenUtils.dpToPx(this, calendarAdapter.getWeekCount() * 61);

        params.height = height; //控件的高强制设成height
        calendarList.setLayoutParams(params); //使设置好的布局参数应用到控件
    }

    private void setupCalendar() {
        calendarAdapter = new CalendarAdapter(this);
        adjustCalendarHeight();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added for display; January reads as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        monthText.setText(year + "年" + month + "月");
        calendarList.setAdapter(calendarAdapter);

        oldCalendarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignActivity.this, WebActivity.class);
                intent.putExtra("webview_url", new H5Urls(SignActivity.this).fateMainUrl());
                startActivity(intent);
            }
        });

        // Requested after the adapter is attached to the list, so showSignInfo has an adapter to
        // fill.
        signPresenter.loadSignInfo();
    }

    public void refreshSign() {
        // 重新加载信息
        calendarAdapter.highlightToday();
        signPresenter.loadSignInfo();
    }

    public void showSignInfo(Object... listObjects) {
        // listObjects[0] must be a SignInfo and listObjects[1] a List, which the adapter receives
        // as festivals along with the signed days.
        SignInfo info = (SignInfo) listObjects[0];
        List list = (List) listObjects[1];
        calendarAdapter.setFestivals(info.getSign_days(), list);
        calendarAdapter.notifyDataSetChanged();

        // If the day the info reports is found among the signed days, the button is disabled and
        // greyed, showing the streak count; nothing here re-enables it.
        for (int i = 0; i < info.getSign_days().length; i++) {
            if (info.getSign_days()[i] == info.getDay()) {
                signButton.setClickable(false);
                signButton.setBackgroundResource(R.drawable.btn_shape_gray); // 置灰
                signButton.setText("已连续签到" + info.getContinuous_num() + "天");
                signButton.setTextColor(0xff999999);
            }
        }
    }

    public void showData(Object... listObjects) {
        showSignInfo(listObjects);
    }

    public void onLoadFailed() {
        // do nothing
    }

    public void hideLoading() {
        // do nothing
    }

    public void showLoading() {
        // do nothing
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sign) {
            // Each tap on sign builds a new SignInCallback and calls signIn; the calendar is not
            // reloaded from this method.
            SignInCallback signHelper = new SignInCallback(this);
            signHelper.signIn();
        } else if (id == R.id.ibtn_return) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        setupCalendar();
    }
}
