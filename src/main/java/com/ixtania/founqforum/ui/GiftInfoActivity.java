/*
 * Shows one gift and lets the user claim it. onCreate reads the centre id and the guild-level
 * flag, and a GiftCodeCallback loads the gift into showData. That fills the name, validity, stock,
 * contents, condition, any code already owned and the claim button's state. A tap on the button
 * sends one of two claim requests, chosen by the flag. Its success callback shows the new code,
 * disables the button and sets RESULT_OK for the screen that opened this one.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.GiftCodeExtra;
import com.ixtania.founqforum.entity.GiftCodeStandard;

import app.forum.request.CenterCodeCallback;
import app.forum.request.CenterRecordCallback;
import app.forum.request.GiftCodeCallback;
import app.text.StringUtil;
import app.view.DataView;
import callback.SimpleCallback;

/**
 * One gift of the reward centre (or a guild level gift): what it holds, until when, and my code
 * once claimed. Claiming returns RESULT_OK, so the list that opened this screen reloads.
 */
public class GiftInfoActivity extends BaseActivity implements DataView {

    /**
     * Taken from the "gift_center_id" extra, or 0 when it is missing; the detail load, the retry
     * and the claim request all use it.
     */
    private int centerId;
    /**
     * Taken from the "is_guild_level_gift" extra, false by default; it only decides which claim
     * request receive sends.
     */
    private boolean isGuildLevelGift;

    private GiftCodeCallback presenter;

    private TextView nameView;
    private TextView timeView;
    private TextView remainingView;
    private TextView detailsView;
    private TextView conditionView;
    private TextView codeView;
    private Button receiveButton;
    private RelativeLayout loadingLayout;
    private RelativeLayout loadFailedLayout;

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_gift_name);
        timeView = (TextView) findViewById(R.id.tv_gift_time);
        remainingView = (TextView) findViewById(R.id.tv_gift_remaining);
        detailsView = (TextView) findViewById(R.id.tv_gift_details);
        conditionView = (TextView) findViewById(R.id.tv_gift_condition);
        codeView = (TextView) findViewById(R.id.tv_gift_code);
        receiveButton = (Button) findViewById(R.id.btn_receive);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadFailedLayout = (RelativeLayout) findViewById(R.id.layout_load_failed);

        // The retry repeats only the detail load; a failed claim is not retried here.
        loadFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailedLayout.setVisibility(View.GONE);
                presenter.fetchCode(centerId);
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
     * data[0] is the GiftCodeStandard.
     */
    @Override
    public void showData(Object... data) {
        // data[0] must be the GiftCodeStandard loaded by the presenter.
        GiftCodeStandard gift = (GiftCodeStandard) data[0];
        GiftCodeExtra extra = gift.getGiftCodeExtra();

        nameView.setText(gift.getName());
        timeView.setText("有效期：" + gift.getStartTime() + " 至 " + gift.getEndTime());
        remainingView.setText("剩余：" + gift.getRemainNum() + "/" + gift.getTotalNum());
        // The literal two-character sequence backslash-n in the contents becomes a real line
        // break, so a contents text of A\nB shows A and B on two lines.
        detailsView.setText("礼包内容：" + StringUtil.replace(gift.getDetails(), "\\n", "\n"));
        // An empty condition leaves the condition view with its layout text.
        if (!StringUtil.isEmpty(extra.getCondition())) {
            conditionView.setText("领取条件：" + extra.getCondition());
        }
        // A code the user already owns shows at once; with no code, the code view keeps its layout
        // visibility.
        showCode(extra.getGiftCode());

        // 0 claimable, 1 claimed, 2 not claimable, 3 expired.
        switch (extra.getStatus()) {
            case 0:
                receiveButton.setText("领取");
                receiveButton.setEnabled(true);
                break;
            case 1:
                receiveButton.setText("已领取");
                receiveButton.setEnabled(false);
                break;
            case 2:
                receiveButton.setText("不可领取");
                receiveButton.setEnabled(false);
                break;
            case 3:
                receiveButton.setText("已过期");
                receiveButton.setEnabled(false);
                break;
        }
    }

    /**
     * Used both by showData and after a successful claim; it only ever shows the code view and
     * never hides it.
     */
    private void showCode(String code) {
        if (!StringUtil.isEmpty(code)) {
            codeView.setVisibility(View.VISIBLE);
            codeView.setText("礼包码：" + code);
        }
    }

    private void receive() {
        // Only showData is overridden; on success it expects data[0] to be the claimed code as a
        // String.
        DataView claimView = new SimpleCallback() {
            @Override
            public void showData(Object... data) {
                Toast.makeText(GiftInfoActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
                showCode((String) data[0]);
                receiveButton.setText("已领取");
                receiveButton.setEnabled(false);
                // The launching intent is returned with RESULT_OK, so the caller gets back the
                // same extras it sent along with the success result.
                setResult(RESULT_OK, getIntent());
            }
        };
        // Guild-level gifts and centre gifts are claimed through different request classes, but
        // both report to the same claimView.
        if (isGuildLevelGift) {
            new CenterRecordCallback(this, claimView).loadCenterRecords(centerId);
        } else {
            new CenterCodeCallback(this, claimView).loadCenter(centerId);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;

            case R.id.btn_receive:
                receive();
                break;

            default:
                break;
        }
    }

    /**
     * The extras are read and the views built before the presenter exists, because the first load
     * and the retry listener need both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        centerId = getIntent().getIntExtra("gift_center_id", 0);
        isGuildLevelGift = getIntent().getBooleanExtra("is_guild_level_gift", false);

        initViews();
        presenter = new GiftCodeCallback(this, this);
        presenter.fetchCode(centerId);
    }
}
