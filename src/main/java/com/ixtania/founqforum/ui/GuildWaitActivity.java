/*
 * Shows where the user's guild creation request stands, using the ProgressInfo passed in the
 * "progress_info" extra. Status 1 shows a pending message under the layout's title, and status 2
 * changes the title and shows a rejection message. The edit button passes the same ProgressInfo on
 * to GuildBuiltActivity and closes this screen. initViews must run before showProgressStatus,
 * which writes into the text views.
 */
package com.ixtania.founqforum.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ProgressInfo;

public class GuildWaitActivity extends BaseActivity {

    private TextView titleView;
    private TextView progressTextView;
    private ProgressInfo progressInfo;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        progressTextView = (TextView) findViewById(R.id.tv_progress_text);
        Button button = (Button) findViewById(R.id.btn_confirm);
        Button editButton = (Button) findViewById(R.id.btn_guild_apply_edit);
    }

    private void showProgressStatus() {
        Intent intent = getIntent();
        progressInfo = (ProgressInfo) intent.getSerializableExtra("progress_info");
        // The extra must be present, because its status is read at once.
        int applyStatus = progressInfo.getApplyStatus();
        // Only statuses 1 and 2 change the screen. Any other value leaves the layout's default
        // title and text.
        switch (applyStatus) {
            case 1:
                progressTextView.setText("您提交的创建公会申请正在处理中，\n" +
                        "公会相关事宜可以联系官方公会接引人小梅，\nQQ：123456789。\n" +
                        "请耐心等待哦！");
                break;
            case 2:
                titleView.setText("申请被驳回");
                progressTextView.setText("您提交创建公会申请被驳回，\n" +
                        "请重新填写公会信息。\n" +
                        "如有疑问可以联系官方公会接引人小梅，\nQQ：123456789。");
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guild_apply_edit:
                Intent intent = new Intent();
                intent.setClass(this, GuildBuiltActivity.class);
                Bundle bundle = new Bundle();
                // Passes the same ProgressInfo on, so the form opens with the request that was
                // shown here. This screen then finishes, so back does not return to it.
                bundle.putSerializable("progress_info", progressInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_confirm:
                finish();
                break;
            case R.id.ibtn_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guild_wait);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        showProgressStatus();
    }
}
