/*
 * STAND-IN (part of the stand-in forum server, see ForumServer): every API path the app calls, each computed
 * from the Store and the request, answered in the forum's envelope {"status":"ok"|"fail","data":{...}}.
 */
package forumserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import static forumserver.Store.find;

class Routes {

    /** Who may call a path: anyone (a sent token must be known), a logged-in user, or anyone with no token check. */
    enum Access { GUEST, LOGIN, OPEN }

    interface Handler {
        JSONObject run(Req r);
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** One request: its parameters, the caller (null for a guest) and the events to toast. */
    static final class Req {
        final Map<String, String> p;
        JSONObject me;
        final JSONArray events = new JSONArray();

        Req(Map<String, String> p) {
            this.p = p;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int uid() {
            return me.getIntValue("uid");
        }

        JSONObject page(List<JSONObject> all, Function<JSONObject, JSONObject> view) {
            JSONObject pg = Store.page(all, i("start", 0), i("length", 15));
            JSONArray views = new JSONArray();
            for (Object o : pg.getJSONArray("list")) views.add(view.apply((JSONObject) o));
            return pg.fluentPut("list", views);
        }
    }

    private static final Map<Integer, String> TEXTS = new HashMap<>();

    static {
        Object[] t = {4002, "参数缺失", 4005, "当前版本已停用，请更新", 10001, "用户不存在", 10003, "登录已过期，请重新登录", 10007, "该昵称已存在",
                10008, "昵称格式不对", 10011, "需要权限", 10017, "已经赞过", 10018, "今日已签到", 10100, "存在未处理申请",
                10101, "建会申请不存在", 10102, "未加入公会", 10103, "您的权限不够", 10104, "已有公会", 10105, "用户未申请本公会",
                10107, "非法公会", 10108, "今日已签到", 10109, "会长需要移交权力后才可退出公会", 10110, "用户非法操作",
                10111, "公会人数已达到上限", 10115, "对方在黑名单中", 10116, "在对方黑名单中", 10117, "帖子已被锁住",
                10118, "帖子不存在", 10119, "您的积分不足", 10120, "1个月只能修改1次昵称", 10121, "昵称没有改变",
                10122, "此任务未完成", 10123, "此任务已完成", 10124, "此任务不存在", 10125, "礼包不存在", 10126, "礼包已领完",
                10127, "礼包已领取", 10128, "兑换失败", 10129, "礼包已过期", 10130, "未到达等级不能领取", 10133, "公会等级未达到领取条件",
                10135, "公会名重复", 10137, "昵称不合法", 10138, "该贴无法删除", 10139, "已经投过票", 10140, "该投票活动不存在",
                10141, "该投票活动未开始", 10142, "该投票活动已结束", 10143, "不符合此次投票选项数"};
        for (int i = 0; i < t.length; i += 2) TEXTS.put((Integer) t[i], (String) t[i + 1]);
    }

    static Fail fail(int code) {
        return new Fail(code, TEXTS.getOrDefault(code, "处理失败"));
    }

    private final Store st;
    private final Map<String, Object[]> routes = new HashMap<>();

    Routes(Store store) {
        this.st = store;
        new ForumRoutes(this, store).register();
        new UserRoutes(this, store).register();
        new GuildRoutes(this, store).register();
    }

    void on(String path, Access access, Handler h) {
        routes.put(path, new Object[]{access, h});
    }

    boolean has(String path) {
        return routes.containsKey(path);
    }

    /** Runs one request against the state; all requests are served one at a time. */
    synchronized JSONObject answer(String path, Map<String, String> params) {
        Object[] route = routes.get(path);
        Access access = (Access) route[0];
        Req r = new Req(params);
        try {
            // A client below the lowest version still served gets 4005 everywhere but in the update check.
            need(path.endsWith("/checkUpdate") || Store.compareVersion(r.s("v").replaceFirst("^a", ""),
                    st.version.getString("lowest")) >= 0, 4005);
            String token = r.s("token");
            if (access != Access.OPEN && !token.isEmpty()) {
                r.me = st.userByToken(token);
                if (r.me == null) throw fail(10003);
            }
            if (access == Access.LOGIN && r.me == null) throw fail(10003);
            JSONObject data = ((Handler) route[1]).run(r);
            if (data == null) data = new JSONObject();
            if (!r.events.isEmpty()) data.put("event", r.events);
            if (r.me != null && !data.containsKey("notice")) data.put("notice", st.notice(r.me));
            return new JSONObject().fluentPut("status", "ok").fluentPut("data", data);
        } catch (Fail f) {
            return new JSONObject().fluentPut("status", "fail").fluentPut("data",
                    new JSONObject().fluentPut("error", f.getMessage()).fluentPut("error_code", f.code));
        }
    }

    // ---- helpers shared by the route groups ----

    static JSONObject data(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static void need(boolean ok, int code) {
        if (!ok) throw fail(code);
    }

    static <T> List<T> sorted(List<T> in, Comparator<T> c) {
        List<T> out = new ArrayList<>(in);
        out.sort(c);
        return out;
    }

    static Comparator<JSONObject> newest(String key) {
        return (a, b) -> Double.compare(b.getDoubleValue(key), a.getDoubleValue(key));
    }

    static boolean contains(String text, String word) {
        return text != null && !word.isEmpty() && text.toLowerCase().contains(word.toLowerCase());
    }

    /** An answer list sent as one id ("7"), a JSON array of ids (["7","9"]) or ids joined by commas. */
    static List<Integer> ids(String text) {
        List<Integer> out = new ArrayList<>();
        text = text.trim();
        if (text.startsWith("[")) {
            for (Object o : JSON.parseArray(text)) out.add(Integer.parseInt(String.valueOf(o).trim()));
        } else {
            for (String s : text.split("[,|]")) if (!s.trim().isEmpty()) out.add(Integer.parseInt(s.trim()));
        }
        return out;
    }

    static Predicate<JSONObject> byUid(int uid) {
        return o -> o.getIntValue("uid") == uid;
    }

    static JSONObject findOr(List<JSONObject> in, Predicate<JSONObject> p, int code) {
        JSONObject o = find(in, p);
        need(o != null, code);
        return o;
    }
}
