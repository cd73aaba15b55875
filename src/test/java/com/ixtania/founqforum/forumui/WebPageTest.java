package com.ixtania.founqforum.forumui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.PostActivity;
import com.ixtania.founqforum.ui.WebActivity;
import com.ixtania.founqforum.ui.WebHelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24 (web part): the page with the login token cookie, the JS bridge, in-app links; help pages. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @After
    public void tearDown() {
        ForumUi.logout();
    }

    private static WebActivity openWeb(String url) {
        Bundle extras = new Bundle();
        extras.putString("webview_url", url);
        return TestSupport.open(WebActivity.class, extras);
    }

    @Test
    public void pageLoadsWithTheTokenCookie() {
        TestSupport.login(10001, "阿青");
        String url = "http://www.community.example/activity/anniversary";
        WebActivity activity = openWeb(url);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(".community.example");
        assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("IXTANIA_TOKEN=tok-10001"));
    }

    @Test
    public void bridgeCallFromAForumPageSetsUpSharing() {
        WebActivity activity = openWeb("http://www.community.example/activity/anniversary");
        WebView web = activity.findViewById(R.id.webview);
        String call = "{\"config\":{\"menu\":1,\"weChat\":1,\"qq\":1},\"shareInfo\":{\"title\":\"周年庆\","
                + "\"desc\":\"来玩\",\"link\":\"http://www.community.example/a\",\"imgUrl\":\"\"}}";
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "fq-smgfsq-jsbridge://app_bridge:7/initShareConfig?" + Uri.encode(call));
        assertTrue(handled);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());
    }

    @Test
    public void inAppLinkOpensItsScreen() {
        WebActivity activity = openWeb("http://www.community.example/activity/anniversary");
        WebView web = activity.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "smgfsq://app/forum/thread/show?thread_id=1006");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1006, next.getIntExtra("thread_id", 0));
    }

    @Test
    public void helpPageShowsItsTitleAndUrl() {
        Bundle extras = new Bundle();
        extras.putString("web_title", "积分说明");
        extras.putString("web_url", "http://h5.sns.forum.example/help/point");
        WebHelpActivity activity = TestSupport.open(WebHelpActivity.class, extras);
        assertEquals("积分说明", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://h5.sns.forum.example/help/point",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
