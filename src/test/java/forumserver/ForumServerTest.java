package forumserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in server's rules that the jobs rest on: token check, paging, writes shown by reads, once-a-day and costs. */
public class ForumServerTest {

    private static final int PORT = 8097;
    private ForumServer server;

    @Before
    public void setUp() {
        server = ForumServer.start(PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject call(String path, String... kv) throws IOException {
        StringBuilder form = new StringBuilder("v=a2.6.0&vc=0&vd=000000000000000");
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject ok(String path, String... kv) throws IOException {
        JSONObject answer = call(path, kv);
        assertEquals(answer.toJSONString(), "ok", answer.getString("status"));
        return answer.getJSONObject("data");
    }

    private static int failCode(String path, String... kv) throws IOException {
        JSONObject answer = call(path, kv);
        assertEquals("fail", answer.getString("status"));
        return answer.getJSONObject("data").getIntValue("error_code");
    }

    @Test
    public void unknownOrMissingTokenIsExpiredLogin() throws IOException {
        assertEquals(10003, failCode("/user/user-account/info", "token", "tok-nobody"));
        assertEquals(10003, failCode("/user/user-account/info"));
        assertTrue(ok("/main").get("userinfo") instanceof com.alibaba.fastjson.JSONArray);
        assertEquals("阿青", ok("/user/sdk-login/new", "access_token", "a", "openid", "oid-10001")
                .getJSONObject("userinfo").getString("nickname"));
    }

    @Test
    public void boardPagesByOffset() throws IOException {
        JSONObject first = ok("/main/forum", "block_type", "1", "subtype", "0", "sort", "2", "length", "15").getJSONObject("threads");
        assertTrue(first.getBooleanValue("hasMore"));
        assertEquals("15", first.getString("start"));
        JSONObject next = ok("/main/forum/more", "block_type", "1", "subtype", "0", "sort", "2", "start", "15", "length", "15")
                .getJSONObject("threads");
        assertFalse(next.getBooleanValue("hasMore"));
        assertFalse(next.getJSONArray("list").isEmpty());
    }

    @Test
    public void postedThreadAndReplyShowInTheReads() throws IOException {
        int tid = ok("/forum/thread/publish", "token", "tok-10003", "block_type", "2", "subtype", "202", "title", "寒冰洞窟速通",
                "content", "正文").getIntValue("thread_id");
        assertEquals(tid, ok("/main/forum", "block_type", "2", "subtype", "202", "sort", "2", "length", "15")
                .getJSONObject("threads").getJSONArray("list").getJSONObject(0).getIntValue("thread_id"));
        assertEquals(tid, ok("/user/thread", "token", "tok-10003", "length", "15").getJSONObject("threads")
                .getJSONArray("list").getJSONObject(0).getIntValue("thread_id"));
        assertEquals(1, ok("/forum/search", "key_words", "速通", "length", "15").getJSONObject("threads").getJSONArray("list").size());
        ok("/forum/reply/publish", "token", "tok-10001", "thread_id", "" + tid, "content", "好帖");
        assertEquals(1, ok("/forum/thread/show", "thread_id", "" + tid, "length", "15").getJSONObject("thread").getIntValue("reply_num"));
        assertEquals("好帖", ok("/user/notice", "token", "tok-10003", "length", "15").getJSONObject("notices")
                .getJSONArray("list").getJSONObject(0).getString("content"));
    }

    @Test
    public void favouriteTogglesAndLikeOnce() throws IOException {
        assertTrue(ok("/forum/thread/favorite", "token", "tok-10002", "thread_id", "1006").getBooleanValue("is_favorite"));
        assertEquals(1, ok("/user/favorite", "token", "tok-10002", "length", "15").getJSONObject("threads").getJSONArray("list").size());
        assertFalse(ok("/forum/thread/favorite", "token", "tok-10002", "thread_id", "1006").getBooleanValue("is_favorite"));
        ok("/forum/thread/good", "token", "tok-10002", "thread_id", "1006");
        assertEquals(10017, failCode("/forum/thread/good", "token", "tok-10002", "thread_id", "1006"));
    }

    @Test
    public void signInOnceADayAndPointCosts() throws IOException {
        int before = ok("/user/user-account/info", "token", "tok-10003").getJSONObject("userinfo").getIntValue("point");
        ok("/user/sign/do", "token", "tok-10003");
        assertEquals(10018, failCode("/user/sign/do", "token", "tok-10003"));
        ok("/user/user-account/setNickname", "token", "tok-10003", "nickname", "路人乙");
        assertEquals(10120, failCode("/user/user-account/setNickname", "token", "tok-10003", "nickname", "路人丙"));
        JSONObject user = ok("/user/user-account/info", "token", "tok-10003").getJSONObject("userinfo");
        assertEquals(before + 5 - 100, user.getIntValue("point"));
        assertEquals("路人乙", user.getString("nickname"));
    }

    @Test
    public void joinRequestApprovedMakesAMember() throws IOException {
        ok("/guild/guild/join", "token", "tok-10003", "guild_id", "1");
        assertTrue(ok("/guild/guild", "token", "tok-10003", "length", "15").getJSONObject("userinfo").getBooleanValue("has_join"));
        assertEquals(10103, failCode("/guild/audit/handle", "token", "tok-10002", "handle", "agree", "guild_id", "1", "joiner_id", "10003"));
        ok("/guild/audit/handle", "token", "tok-10004", "handle", "agree", "guild_id", "1", "joiner_id", "10003");
        assertEquals(1, ok("/guild/main", "token", "tok-10003").getJSONObject("userinfo").getJSONObject("member_info").getIntValue("guild_id"));
        assertEquals(10109, failCode("/guild/guild/exit", "token", "tok-10001", "guild_id", "1"));
    }

    @Test
    public void uploadedObjectIsServedBack() throws IOException {
        byte[] body = {1, 2, 3};
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/forum-img/upload/u1/a.jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, put.getResponseCode());
        try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/upload/u1/a.jpg").openStream()) {
            assertArrayEquals(body, in.readAllBytes());
        }
    }
}
