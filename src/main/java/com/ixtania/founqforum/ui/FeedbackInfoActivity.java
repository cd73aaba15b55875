/*
 * Shows one feedback entry. onCreate reads the id, builds the views and has a FeedbackCallback
 * fetch the entry. That callback drives the screen through the DataView methods: the loading
 * layout while the request runs, the failure layout on error, and showData with the result.
 * showData fills the title, status, time, optional server line, description, a row of 80 dp
 * thumbnails and the official reply or a placeholder. Tapping the failure layout hides it and
 * sends the same request again.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.FeedbackInfo;

import app.forum.request.FeedbackCallback;
import app.text.StringUtil;
import app.util.ScreenUtils;
import app.view.DataView;

import java.util.List;

/**
 * One of my feedback entries (extra "feedback_id"): what I sent, its state, and the official
 * reply once there is one.
 */
public class FeedbackInfoActivity extends BaseActivity implements DataView {

    /**
     * Comes from the "feedback_id" extra and is 0 when the extra is missing; the first load and
     * every retry send this same value.
     */
    private int feedbackId;
    private FeedbackCallback presenter;

    private TextView titleView;
    private TextView statusView;
    private TextView timeView;
    private TextView infoView;
    private TextView describeView;
    private LinearLayout imageContainer;
    private TextView replyView;
    private RelativeLayout loadingLayout;
    private RelativeLayout loadFailedLayout;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_feedback_title);
        statusView = (TextView) findViewById(R.id.tv_feedback_status);
        timeView = (TextView) findViewById(R.id.tv_feedback_time);
        infoView = (TextView) findViewById(R.id.tv_feedback_info);
        describeView = (TextView) findViewById(R.id.tv_feedback_describe);
        imageContainer = (LinearLayout) findViewById(R.id.ll_feedback_img);
        replyView = (TextView) findViewById(R.id.tv_feedback_reply);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadFailedLayout = (RelativeLayout) findViewById(R.id.layout_load_failed);

        // The presenter field is set in onCreate right after initViews returns, so it already
        // exists by the time a tap can reach this listener.
        loadFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure layout is hidden first so it no longer covers the screen while the
                // new request's loading layout shows.
                loadFailedLayout.setVisibility(View.GONE);
                presenter.loadFeedback(feedbackId);
            }
        });
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed() {
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * data[0] is the FeedbackInfo.
     */
    @Override
    public void showData(Object... data) {
        // showData expects the first argument to be a FeedbackInfo; any other type there throws a
        // ClassCastException at this cast.
        FeedbackInfo feedback = (FeedbackInfo) data[0];

        titleView.setText(feedback.getFeedback_title());
        // Status 0 is still being handled, 1 is solved: the same labels as the lists.
        statusView.setText(feedback.getStatus() == 1 ? "已解决" : "正在处理");
        timeView.setText(feedback.getCreate_time());
        // Game feedback (type 2) names its server and in-game nickname.
        if (feedback.getType() == 2) {
            // Other feedback types never set infoView here, so it keeps whatever text the layout
            // gives it.
            infoView.setText("区服：" + feedback.getService_area() + "    游戏名：" + feedback.getNickname());
        }
        describeView.setText(feedback.getFeedback_describe());

        // Old thumbnails are cleared first, so a second showData call, for example after a retry,
        // does not add the images twice.
        imageContainer.removeAllViews();
        List<String> images = feedback.getFeedback_img();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                SimpleDraweeView imageView = new SimpleDraweeView(this);
                // Each thumbnail is a square 80 dp wide, converted to pixels by ScreenUtils; the
                // images sit in the container in the order the list holds them.
                int size = ScreenUtils.dpToPx(this, 80);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                imageView.setImageURI(images.get(i));
                imageContainer.addView(imageView);
            }
        }

        // Whenever StringUtil.isEmpty reports the reply as empty, a fixed "no reply yet" text is
        // shown in its place.
        if (!StringUtil.isEmpty(feedback.getFeedback_official_reply())) {
            replyView.setText("官方回复：" + feedback.getFeedback_official_reply());
        } else {
            replyView.setText("暂无回复");
        }
    }

    /**
     * Only the return button's id is handled; a click from any other view does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The id is read before the request is sent, because the load below and the retry listener
        // both use it.
        feedbackId = getIntent().getIntExtra("feedback_id", 0);

        // The views must exist before the presenter starts, since its callbacks change the loading
        // and failure layouts and the text views.
        initViews();
        presenter = new FeedbackCallback(this, this);
        presenter.loadFeedback(feedbackId);
    }
}
