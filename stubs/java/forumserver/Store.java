/*
 * STAND-IN (part of the stand-in forum server, see ForumServer): the in-memory state loaded from
 * stubs/seed.json, and the JSON views of it in the shapes the app's parsers read (S, U, UF, G, TF, RF, ...).
 */
package forumserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class Store {

    static final String BUCKET = "forum-img";
    static final String OSS_HOST = "oss.forum.example";
    static final ZoneId ZONE = ZoneId.systemDefault();

    final JSONObject seed;
    final JSONObject config;
    /** The latest app version (number, change log, URL) and the lowest one still served; the system properties
     *  "forumserver.latest" and "forumserver.lowest" stand in for the seed's numbers when given. */
    final JSONObject version;
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final List<JSONObject> threads, replies, remarks, notices, sysNotices, mails, guilds, members, joins,
            prosLog, shop, exchanges, lvGifts, gifts, claims, tiro, pointLog, feedback, applications, reports;
    int nextId = 50000;
    final long startTime = now();

    Store(JSONObject seed) {
        this.seed = seed;
        this.config = seed.getJSONObject("config");
        this.version = seed.getJSONObject("version");
        for (String k : new String[]{"latest", "lowest"}) version.put(k, System.getProperty("forumserver." + k, version.getString(k)));
        for (JSONObject u : list("users")) {
            for (String k : new String[]{"friends", "blacklist", "honors", "favorites", "liked_threads",
                    "liked_replies", "sign_days", "tiro_done", "votes"}) {
                if (u.get(k) == null) u.put(k, new JSONArray());
            }
            for (String k : new String[]{"nickname", "user_img", "introduce", "birthday", "register_time"}) {
                if (u.get(k) == null) u.put(k, "");
            }
            u.put("mail_cleared", new JSONObject());
            users.put(u.getIntValue("uid"), u);
        }
        threads = list("threads");
        replies = list("replies");
        remarks = list("remarks");
        notices = list("notices");
        sysNotices = list("sys_notices");
        mails = list("mails");
        guilds = list("guilds");
        members = list("members");
        joins = list("joins");
        prosLog = list("pros_log");
        shop = list("shop");
        exchanges = list("exchanges");
        lvGifts = list("lv_gifts");
        gifts = list("gifts");
        claims = list("claims");
        tiro = list("tiro");
        pointLog = list("point_log");
        feedback = list("feedback");
        applications = list("applications");
        reports = new ArrayList<>();
        // Seed times are given as "ago" (seconds before the start), sign-in days as "days ago".
        for (String k : new String[]{"threads", "replies", "remarks", "notices", "sys_notices", "mails",
                "pros_log", "exchanges", "claims", "point_log", "feedback", "joins", "members"}) {
            for (JSONObject o : list(k)) o.put("time", Store.stamp() - o.getLongValue("ago"));
        }
        for (JSONObject t : threads) {
            t.put("last_reply", t.getDoubleValue("time"));
            JSONObject vote = t.getJSONObject("vote");
            if (vote != null && vote.get("voters") == null) vote.put("voters", new JSONObject());
        }
        for (JSONObject r : replies) {
            JSONObject t = thread(r.getIntValue("thread_id"));
            if (t != null) t.put("last_reply", Math.max(t.getDoubleValue("last_reply"), r.getDoubleValue("time")));
        }
        for (JSONObject u : users.values()) {
            JSONArray days = new JSONArray();
            for (Object d : u.getJSONArray("sign_days")) days.add(today().minusDays(((Number) d).longValue()).toString());
            u.put("sign_days", days);
        }
    }

    private List<JSONObject> list(String key) {
        return list(seed.getJSONArray(key));
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    int newId() {
        return ++nextId;
    }

    // ---- time ----

    /** Epoch seconds. java.time's clock, not System.currentTimeMillis(), which Robolectric fakes inside tests. */
    static long now() {
        return Instant.now(clock).getEpochSecond();
    }

    /** The server's clock: the start command's replay of earlier calls sets it to each call's time. */
    static Clock clock = Clock.system(ZONE);

    static double lastStamp;

    /** The time of a new record: epoch seconds with a fraction, unique and rising, so that "newest first" is exact. */
    static synchronized double stamp() {
        lastStamp = Math.max(lastStamp + 0.001, Instant.now(clock).toEpochMilli() / 1000.0);
        return lastStamp;
    }

    static LocalDate today() {
        return LocalDate.now(clock);
    }

    static String date(long t) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochSecond(t).atZone(ZONE));
    }

    static String ago(long t) {
        long d = now() - t;
        if (d < 60) return "刚刚";
        if (d < 3600) return d / 60 + "分钟前";
        if (d < 86400) return d / 3600 + "小时前";
        if (d < 86400 * 30) return d / 86400 + "天前";
        return date(t);
    }

    /** Compares dotted version numbers ("1.2" < "1.10"); a call that sends no version counts as current. */
    static int compareVersion(String a, String b) {
        if (a.isEmpty()) return 0;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // ---- look-ups ----

    static JSONObject find(List<JSONObject> in, Predicate<JSONObject> p) {
        for (JSONObject o : in) if (p.test(o)) return o;
        return null;
    }

    static List<JSONObject> filter(List<JSONObject> in, Predicate<JSONObject> p) {
        return in.stream().filter(p).collect(Collectors.toList());
    }

    JSONObject user(int uid) {
        return users.get(uid);
    }

    JSONObject userByToken(String token) {
        for (JSONObject u : users.values()) if (token.equals(u.getString("token"))) return u;
        return null;
    }

    JSONObject thread(int id) {
        return find(threads, t -> t.getIntValue("thread_id") == id && !t.getBooleanValue("is_delete"));
    }

    JSONObject reply(int id) {
        return find(replies, r -> r.getIntValue("reply_id") == id);
    }

    JSONObject guild(int id) {
        return find(guilds, g -> g.getIntValue("guild_id") == id);
    }

    JSONObject member(int uid) {
        return find(members, m -> m.getIntValue("uid") == uid);
    }

    JSONObject join(int uid) {
        return find(joins, j -> j.getIntValue("uid") == uid);
    }

    static boolean has(JSONObject u, String listKey, Object v) {
        for (Object o : u.getJSONArray(listKey)) if (String.valueOf(o).equals(String.valueOf(v))) return true;
        return false;
    }

    static void toggle(JSONObject u, String listKey, Object v, boolean on) {
        u.getJSONArray(listKey).removeIf(o -> String.valueOf(o).equals(String.valueOf(v)));
        if (on) u.getJSONArray(listKey).add(v);
    }

    // ---- levels and points ----

    /** How many times today the user's points changed for this reason (daily caps on rewards). */
    int filterToday(int uid, String why) {
        long dayStart = today().atStartOfDay(ZONE).toEpochSecond();
        return filter(pointLog, l -> l.getIntValue("uid") == uid && why.equals(l.getString("event"))
                && l.getLongValue("time") >= dayStart).size();
    }

    /** Community level from the lifetime points, by the seed's thresholds. */
    int levelOf(JSONObject u) {
        JSONArray th = seed.getJSONArray("level_points");
        int acc = u.getIntValue("acc_point"), lv = 1;
        for (int i = 0; i < th.size(); i++) if (acc >= th.getIntValue(i)) lv = i + 1;
        return lv;
    }

    JSONObject levelInfo(JSONObject u) {
        JSONArray th = seed.getJSONArray("level_points");
        int lv = levelOf(u);
        int from = th.getIntValue(lv - 1);
        int next = lv < th.size() ? th.getIntValue(lv) : from;
        return new JSONObject().fluentPut("current_level", lv).fluentPut("next_level", Math.min(lv + 1, th.size()))
                .fluentPut("acc_point", u.getIntValue("acc_point")).fluentPut("next_point", next)
                .fluentPut("progress_start", from).fluentPut("progress_length", Math.max(next - from, 1));
    }

    /** Changes a user's points, writes the points log and returns the event to toast. */
    JSONObject points(JSONObject u, int delta, String why) {
        u.put("point", u.getIntValue("point") + delta);
        if (delta > 0) u.put("acc_point", u.getIntValue("acc_point") + delta);
        pointLog.add(new JSONObject().fluentPut("uid", u.getIntValue("uid")).fluentPut("delta", delta)
                .fluentPut("event", why).fluentPut("time", Store.stamp()).fluentPut("id", newId()));
        return new JSONObject().fluentPut("event_type", 1).fluentPut("event_msg", (delta >= 0 ? "积分+" : "积分") + delta);
    }

    int guildLevel(JSONObject g) {
        JSONArray th = seed.getJSONArray("guild_level_prosperity");
        int lv = 1;
        for (int i = 0; i < th.size(); i++) if (g.getIntValue("acc_prosperity") >= th.getIntValue(i)) lv = i + 1;
        return lv;
    }

    // ---- views ----

    JSONObject honour(int id) {
        for (Object o : seed.getJSONArray("honours")) {
            JSONObject h = (JSONObject) o;
            if (h.getIntValue("honor_id") == id) return h;
        }
        return new JSONObject().fluentPut("honor_id", 0).fluentPut("honor_name", "").fluentPut("honor_description", "")
                .fluentPut("honor_icon", "");
    }

    /** S: the simple user. */
    JSONObject userS(JSONObject u) {
        int lv = levelOf(u);
        return new JSONObject().fluentPut("uid", u.getIntValue("uid")).fluentPut("nickname", u.getString("nickname"))
                .fluentPut("badge", u.getIntValue("badge")).fluentPut("user_img", u.getString("user_img"))
                .fluentPut("level", new JSONObject().fluentPut("level", lv)
                        .fluentPut("tag", seed.getJSONArray("level_tags").getString(lv - 1)))
                .fluentPut("honor_label_used", honour(u.getIntValue("honor_used")));
    }

    JSONObject userS(int uid) {
        return userS(user(uid));
    }

    /** U: the full user; only the user's own view carries the token. */
    JSONObject userU(JSONObject u, boolean own) {
        JSONObject m = member(u.getIntValue("uid"));
        return userS(u).fluentPut("token", own ? u.getString("token") : "-")
                .fluentPut("platform_id", u.getString("openid")).fluentPut("is_bind_mobile", u.getIntValue("is_bind_mobile"))
                .fluentPut("sex", u.getIntValue("sex")).fluentPut("birthday", u.getString("birthday"))
                .fluentPut("introduce", u.getString("introduce")).fluentPut("point", u.getIntValue("point"))
                .fluentPut("acc_point", u.getIntValue("acc_point")).fluentPut("status", 1)
                .fluentPut("register_time", u.getString("register_time"))
                .fluentPut("guild_id", m == null ? 0 : m.getIntValue("guild_id"));
    }

    /** UF: U plus the guild summary when the user has one. */
    JSONObject userUF(JSONObject u, boolean own) {
        JSONObject o = userU(u, own);
        JSONObject m = member(u.getIntValue("uid"));
        if (m != null) {
            JSONObject g = guild(m.getIntValue("guild_id"));
            o.put("guild_info", new JSONObject().fluentPut("guild_id", g.getIntValue("guild_id"))
                    .fluentPut("guild_name", g.getString("guild_name")).fluentPut("logo", g.getString("logo"))
                    .fluentPut("guild_level", guildLevel(g)));
        }
        return o;
    }

    JSONObject memberInfo(JSONObject m) {
        return new JSONObject().fluentPut("guild_id", m.getIntValue("guild_id")).fluentPut("level", m.getIntValue("level"))
                .fluentPut("prosperity", m.getIntValue("prosperity")).fluentPut("sign_num", m.getIntValue("sign_num"));
    }

    private JSONObject userBase(JSONObject u) {
        JSONObject s = userS(u);
        s.remove("honor_label_used");
        return s;
    }

    /** UIM: the user with their guild membership ([] when none). */
    JSONObject userUIM(JSONObject u) {
        JSONObject m = member(u.getIntValue("uid"));
        return userBase(u).fluentPut("has_guild", m != null).fluentPut("member_info", m == null ? new JSONArray() : memberInfo(m));
    }

    /** UIMM: the user with the guild they asked to join. */
    JSONObject userUIMM(JSONObject u) {
        JSONObject j = join(u.getIntValue("uid"));
        return userBase(u).fluentPut("has_guild", member(u.getIntValue("uid")) != null).fluentPut("has_join", j != null)
                .fluentPut("join_guild", j == null ? 0 : j.getIntValue("guild_id"));
    }

    List<JSONObject> membersOf(int gid) {
        return filter(members, m -> m.getIntValue("guild_id") == gid);
    }

    /** G: a guild. */
    JSONObject guildG(JSONObject g) {
        JSONArray th = seed.getJSONArray("guild_level_prosperity");
        int lv = guildLevel(g);
        int next = th.getIntValue(Math.min(lv, th.size() - 1));
        return new JSONObject().fluentPut("guild_id", g.getIntValue("guild_id")).fluentPut("guild_name", g.getString("guild_name"))
                .fluentPut("logo", g.getString("logo")).fluentPut("description", g.getString("description"))
                .fluentPut("member_num", membersOf(g.getIntValue("guild_id")).size())
                .fluentPut("prosperity", g.getIntValue("prosperity")).fluentPut("member_max_num", g.getIntValue("member_max_num"))
                .fluentPut("acc_prosperity", g.getIntValue("acc_prosperity")).fluentPut("internal_news", g.getString("internal_news"))
                .fluentPut("guild_level", lv).fluentPut("next_level_need_prosperity", next);
    }

    /** The prosperity a guild gained on average per day over the last seven days. */
    int activeProsperity(JSONObject g) {
        int sum = 0;
        for (JSONObject l : prosLog) {
            if (l.getIntValue("guild_id") == g.getIntValue("guild_id") && l.getIntValue("delta") > 0
                    && l.getLongValue("time") > now() - 7 * 86400) sum += l.getIntValue("delta");
        }
        return sum / 7;
    }

    JSONObject memberView(JSONObject m) {
        return memberInfo(m).fluentPut("userinfo", userS(m.getIntValue("uid")));
    }

    static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]");

    static List<String> images(String content) {
        List<String> out = new ArrayList<>();
        Matcher m = IMG.matcher(content == null ? "" : content);
        while (m.find()) if (!m.group(1).trim().isEmpty()) out.add(m.group(1).trim());
        return out;
    }

    List<JSONObject> repliesOf(int tid) {
        return filter(replies, r -> r.getIntValue("thread_id") == tid);
    }

    int goodNum(JSONObject t) {
        return t.getIntValue("good_num");
    }

    /** TM: a thread in search results. */
    JSONObject threadTM(JSONObject t) {
        return new JSONObject().fluentPut("thread_id", t.getIntValue("thread_id")).fluentPut("author", userS(t.getIntValue("uid")))
                .fluentPut("block_type", t.getIntValue("block_type")).fluentPut("title", t.getString("title"))
                .fluentPut("view_num", t.getIntValue("view_num")).fluentPut("reply_num", repliesOf(t.getIntValue("thread_id")).size())
                .fluentPut("good_num", goodNum(t)).fluentPut("time", t.getLongValue("time"))
                .fluentPut("format_time", ago(t.getLongValue("time")));
    }

    /** TF: a thread in a list. */
    JSONObject threadTF(JSONObject t) {
        List<String> imgs = images(t.getString("content"));
        return threadTM(t).fluentPut("thumbnails", imgs.subList(0, Math.min(3, imgs.size())))
                .fluentPut("is_boutique", t.getBooleanValue("is_boutique"));
    }

    /** TS: a pinned or featured thread. */
    JSONObject threadTS(JSONObject t) {
        List<String> imgs = images(t.getString("content"));
        String cover = t.getString("cover_img") != null ? t.getString("cover_img") : imgs.isEmpty() ? "" : imgs.get(0);
        JSONObject o = threadTM(t).fluentPut("cover_img", cover);
        o.remove("author");
        JSONObject st = subtype(t.getIntValue("block_type"), t.getIntValue("subtype"), t.getIntValue("guild_id") != 0);
        o.put("subtype_info", st == null ? new JSONArray() : st);
        return o;
    }

    JSONObject subtype(int block, int subtype, boolean guildBoard) {
        JSONArray topics = config.getJSONArray(guildBoard ? "guild_thread_topic" : "thread_topic");
        for (int i = 0; i < topics.size(); i++) {
            JSONObject tp = topics.getJSONObject(i);
            JSONArray subs = tp.getJSONArray("subtype");
            if (tp.getIntValue("value") != block || subs == null) continue;
            for (int j = 0; j < subs.size(); j++) if (subs.getJSONObject(j).getIntValue("subtype") == subtype) return subs.getJSONObject(j);
        }
        return null;
    }

    JSONObject topic(int block, boolean guildBoard) {
        JSONArray topics = config.getJSONArray(guildBoard ? "guild_thread_topic" : "thread_topic");
        for (int i = 0; i < topics.size(); i++) {
            JSONObject tp = topics.getJSONObject(i);
            if ("block".equals(tp.getString("type")) && tp.getIntValue("value") == block) return tp;
        }
        return null;
    }

    JSONObject quoteView(JSONObject q) {
        return new JSONObject().fluentPut("reply_id", q.getIntValue("reply_id")).fluentPut("author", userS(q.getIntValue("uid")))
                .fluentPut("content", q.getBooleanValue("is_delete") ? "该回复已删除" : q.getString("content"))
                .fluentPut("time", q.getLongValue("time")).fluentPut("format_time", ago(q.getLongValue("time")));
    }

    JSONObject remarkView(JSONObject k) {
        return new JSONObject().fluentPut("remark_id", k.getIntValue("remark_id")).fluentPut("author", userS(k.getIntValue("uid")))
                .fluentPut("thread_id", k.getIntValue("thread_id")).fluentPut("reply_id", k.getIntValue("reply_id"))
                .fluentPut("content", k.getString("content")).fluentPut("time", k.getLongValue("time"))
                .fluentPut("format_time", ago(k.getLongValue("time")));
    }

    /** RF: a reply with its quoted reply and remarks, as the viewer (may be null) sees it. */
    JSONObject replyRF(JSONObject r, JSONObject viewer) {
        int rid = r.getIntValue("reply_id");
        JSONObject o = new JSONObject().fluentPut("reply_id", rid).fluentPut("author", userS(r.getIntValue("uid")))
                .fluentPut("thread_id", r.getIntValue("thread_id")).fluentPut("floor", r.getIntValue("floor"))
                .fluentPut("content", r.getString("content")).fluentPut("good_num", r.getIntValue("good_num"))
                .fluentPut("time", r.getLongValue("time")).fluentPut("format_time", ago(r.getLongValue("time")))
                .fluentPut("is_good", viewer != null && has(viewer, "liked_replies", rid))
                .fluentPut("is_delete", r.getBooleanValue("is_delete"));
        JSONObject q = r.getIntValue("quote_id") == 0 ? null : reply(r.getIntValue("quote_id"));
        if (q != null) o.put("reply", quoteView(q));
        JSONArray rm = new JSONArray();
        for (JSONObject k : remarks) if (k.getIntValue("reply_id") == rid) rm.add(remarkView(k));
        o.put("remarkList", rm);
        return o;
    }

    /** The unread counters for the badges. */
    JSONObject notice(JSONObject u) {
        if (u == null) return null;
        int uid = u.getIntValue("uid");
        double sysRead = u.getDoubleValue("sys_read");
        return new JSONObject()
                .fluentPut("sys_num", filter(sysNotices, n -> n.getDoubleValue("time") > sysRead).size())
                .fluentPut("forum_num", filter(notices, n -> n.getIntValue("uid") == uid && !n.getBooleanValue("read")).size())
                .fluentPut("mail_num", filter(mails, m -> m.getIntValue("to") == uid && !m.getBooleanValue("read")).size())
                .fluentPut("gift_num", filter(claims, c -> c.getIntValue("uid") == uid
                        && c.getDoubleValue("time") > u.getDoubleValue("gift_read")).size());
    }

    static JSONObject page(List<JSONObject> all, int start, int length) {
        if (length <= 0) length = 15;
        if (start < 0 || start > all.size()) start = Math.min(Math.max(start, 0), all.size());
        int end = Math.min(all.size(), start + length);
        return new JSONObject().fluentPut("list", new JSONArray(new ArrayList<>(all.subList(start, end))))
                .fluentPut("hasMore", end < all.size()).fluentPut("start", String.valueOf(end));
    }
}
