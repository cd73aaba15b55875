/*
 * Shared base for the app's screens. Each instance listens for the "action.exit" broadcast and
 * finishes when it arrives, so one broadcast closes every screen still registered. It also starts
 * the push agent on create, reports resume and pause to the analytics agent, and forwards
 * permission results to PermissionsManager.
 */
package com.ixtania.founqforum.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.anthonycr.grant.PermissionsManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends AppCompatActivity{
    /**
     * One receiver per activity. It is registered in onCreate and unregistered in onDestroy, so
     * subclasses must call super in both.
     */
    private ExitReceiver exitReceiver=new ExitReceiver();
    class ExitReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
    /**
     * Overridable close hook; BrowseSettingActivity overrides it to return a result before
     * finishing.
     */
    public void exit(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("action.exit");
        registerReceiver(exitReceiver,intentFilter);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
