/*
 * Checks the in-app web screen, with PageLoadShadow standing in for the WebView's page loading so
 * the page's text can be read back. One test logs in and checks that the server recognised the
 * user through the token cookie. It also checks the page title across a navigation and a return,
 * and the mixed-content setting. Other tests feed bridge calls and custom-scheme links straight to
 * the WebViewClient and check what the screen does. The last opens a help page from title and
 * address extras. The static token is cleared after every test, because only the first one logs
 * in.
 */
package com.ixtania.founqforum.forumui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtania.founqforum.PageLoadShadow;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.PostActivity;
import com.ixtania.founqforum.ui.WebActivity;
import com.ixtania.founqforum.ui.WebHelpActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** A forum web page with the login token cookie, the JS bridge, in-app links; help pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadShadow.class)
public class WebPageTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @After
    public void tearDown() {
        // Only one test logs in, but the static token is cleared after every test so that no later
        // class inherits it.
        ForumUi.logout();
    }

    /**
     * The web screen takes the page to load from the "webview_url" extra.
     */
    private static WebActivity openWeb(String url) {
        Bundle extras = new Bundle();
        extras.putString("webview_url", url);
        return TestSupport.open(WebActivity.class, extras);
    }

    /** The page's title and text come from the server, which knows the user by the token cookie; return goes back. */
    @Test
    public void pageLoadsWithTheTokenCookie() {
        // Logging in before the screen opens lets the token be in place as a cookie for the first
        // request.
        TestSupport.login(10001, "阿青");
        WebActivity activity = openWeb("http://h5.sns.forum.example/activity/anniversary");
        WebView web = activity.findViewById(R.id.webview);
        TextView title = activity.findViewById(R.id.tv_title);
        // The title comes from the loaded page, so it is polled until the server's answer has
        // arrived.
        assertTrue(TestSupport.waitFor(() -> "社区活动".contentEquals(title.getText()), 10000));
        // The page text includes the logged-in user's name only if the server saw the token
        // cookie.
        assertTrue(((PageLoadShadow) Shadow.extract(web)).getText().contains("已登录：阿青"));
        // an insecure script on a secure page is blocked
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());

        // Navigating to a second page gives the return button a page to go back to.
        web.loadUrl("http://h5.sns.forum.example/help/pointrule");
        assertTrue(TestSupport.waitFor(() -> "积分规则".contentEquals(title.getText()), 10000));
        // Return steps back to the first page instead of closing the screen, so its title comes
        // back.
        activity.findViewById(R.id.ibtn_return).performClick();
        assertTrue(TestSupport.waitFor(() -> "社区活动".contentEquals(title.getText()), 10000));
        // After a navigation, the close button is visible alongside return.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void bridgeCallFromAForumPageSetsUpSharing() {
        // No login is needed for the bridge, so this test runs anonymously.
        WebActivity activity = openWeb("http://h5.sns.forum.example/activity/anniversary");
        WebView web = activity.findViewById(R.id.webview);
        // The bridge call's JSON asks for the menu and both share targets and describes what is
        // shared; it is URL-encoded into the query of the bridge-scheme address.
        String call = "{\"config\":{\"menu\":1,\"weChat\":1,\"qq\":1},\"shareInfo\":{\"title\":\"周年庆\","
                + "\"desc\":\"来玩\",\"link\":\"http://h5.sns.forum.example/a\",\"imgUrl\":\"\"}}";
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "fq-smgfsq-jsbridge://app_bridge:7/initShareConfig?" + Uri.encode(call));
        // A true result means the client consumed the address itself instead of letting the
        // WebView load it.
        assertTrue(handled);
        // Once the share config is set, the screen shows its share icon.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());
    }

    @Test
    public void inAppLinkOpensItsScreen() {
        WebActivity activity = openWeb("http://h5.sns.forum.example/activity/anniversary");
        WebView web = activity.findViewById(R.id.webview);
        // A custom-scheme thread link must open the thread screen rather than load in the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "smgfsq://app/forum/thread/show?thread_id=1006");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing thread_id extra fail this check.
        assertEquals(1006, next.getIntExtra("thread_id", 0));
    }

    @Test
    public void helpPageShowsItsTitleAndUrl() {
        Bundle extras = new Bundle();
        // The help screen takes its title and its address from the "web_title" and "web_url"
        // extras.
        extras.putString("web_title", "积分说明");
        extras.putString("web_url", "http://h5.sns.forum.example/help/point");
        WebHelpActivity activity = TestSupport.open(WebHelpActivity.class, extras);
        assertEquals("积分说明", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The shadow records the last address loaded, which shows the help page was loaded into
        // the WebView.
        assertEquals("http://h5.sns.forum.example/help/point",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
