/*
 * Lets the user set or change a nickname. The current nickname is read from UserPrefs into the
 * input box. A submitted name is trimmed and checked for length and for a real change. It is sent
 * right away if the user had no nickname, or after a confirm dialog if they did. When
 * NicknameCallback reports success through showData, the activity returns the submitted name to
 * its caller with RESULT_OK and closes.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.NicknameCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.view.DataView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.User;

import app.util.UiUtils;
import app.util.UserPrefs;

import app.text.StringUtil;

public class NicknameActivity extends BaseActivity implements DataView {

    private EditText nicknameInput;//昵称输入框
    private User currentUser;//当前用户对象
    /**
     * Kept so showData can return the name that was actually submitted.
     */
    private String newNickname;//输入的昵称

    /**
     * 绑定布局控件
     *
     */
    private void bindViews(){
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
    }

    /**
     * 获取用户信息，显示昵称
     *
     */
    private void loadCurrentUser(){
        currentUser = UserPrefs.loadUser(this);
        // The box stays empty when no user is stored or the stored nickname is empty.
        if(currentUser != null && !StringUtil.isEmpty(currentUser.getNickname())){
            nicknameInput.setText(currentUser.getNickname());
        }
    }

    /**
     * 提交已修改的昵称
     *
     */
    public void submitNickname(){
        final String nickname = nicknameInput.getText().toString().trim();
        newNickname = nickname;
        // After trimming, a name must have at least two characters. For example, "  a " becomes
        // "a" with length 1 and gets the invalid-name toast, while an empty or all-space input
        // gets the separate no-nickname toast.
        if(nickname.length() < 2){
            if(nickname.length() == 0){
                Toast.makeText(this,"您还没有输入昵称",Toast.LENGTH_SHORT).show();
                return;
            }else{
                Toast.makeText(this,"昵称不合法",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        //新、旧昵称没有改变
        if(StringUtil.isEqual(currentUser.getNickname(),nickname)){
            Toast.makeText(this,"昵称没有改变",Toast.LENGTH_SHORT).show();
            return;
        }

        //设置昵称
        if(StringUtil.isEmpty(currentUser.getNickname())){
            // A user with no nickname yet sets one straight away, without a confirm dialog.
            NicknameCallback loader = new NicknameCallback(this, this);
            loader.setNickname(nickname);
        }else{
            // Changing an existing nickname only sends the request if the user confirms the
            // dialog. The cancel button has a null listener and sends nothing.
            UiUtils.createConfirmDialog(this,"提示","确认消耗100积分修改昵称吗？","确定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    NicknameCallback loader = new NicknameCallback(NicknameActivity.this, NicknameActivity.this);
                    loader.setNickname(nickname);
                }
            },"取消",null);
        }
    }

    @Override
    public void showData(Object... params) {
        Intent i = getIntent();
        // The caller reads the new name from the "nickname" extra on this result intent.
        i.putExtra("nickname",newNickname);
        setResult(RESULT_OK,i);
        finish();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void hideLoading() {

    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitNickname();
                break;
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
        setContentView(R.layout.activity_nickname);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bindViews();
        loadCurrentUser();
    }

}
