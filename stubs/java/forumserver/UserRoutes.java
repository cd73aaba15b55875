/*
 * STAND-IN (part of the stand-in forum server, see ForumServer): login, the user's account and profile,
 * other users, follows and blacklist, honours, points, sign-in, newbie missions, gifts and private mail.
 */
package forumserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import forumserver.Routes.Access;
import forumserver.Routes.Req;

import static forumserver.Routes.data;
import static forumserver.Routes.need;
import static forumserver.Routes.newest;
import static forumserver.Routes.sorted;
import static forumserver.Store.filter;
import static forumserver.Store.now;
import static forumserver.Store.today;

class UserRoutes {

    private final Routes routes;
    private final Store st;

    UserRoutes(Routes routes, Store st) {
        this.routes = routes;
        this.st = st;
    }

    void register() {
        Access G = Access.GUEST, L = Access.LOGIN, O = Access.OPEN;
        routes.on("/user/sdk-login/new", O, this::login);
        routes.on("/user/user-account/info", L, r -> data("userinfo", st.userU(r.me, true), "levelInfo", st.levelInfo(r.me),
                "dailyTask", dailyTasks(r.me)));
        routes.on("/user/user-account/personalData", L, r -> {
            JSONObject other = other(r);
            return data("userinfo", st.userUF(other, other == r.me), "relationship", relationship(r.me, other));
        });
        routes.on("/user/user-account/setNickname", L, this::setNickname);
        routes.on("/user/user-account/setBaseinfo", L, r -> {
            if (!r.s("user_img").isEmpty()) r.me.put("user_img", r.s("user_img"));
            for (String k : new String[]{"birthday", "introduce"}) if (r.p.containsKey(k)) r.me.put(k, r.s(k));
            if (r.p.containsKey("sex")) r.me.put("sex", r.i("sex", 0));
            return data("userinfo", st.userU(r.me, true));
        });
        routes.on("/user/user-account/honorLabel", L, r -> {
            JSONArray mine = new JSONArray(), all = new JSONArray();
            for (Object o : st.seed.getJSONArray("honours")) {
                JSONObject h = (JSONObject) o;
                all.add(h);
                if (Store.has(r.me, "honors", h.getIntValue("honor_id"))) mine.add(h);
            }
            return data("my_honor", mine, "all_honor", all, "user_info", st.userS(r.me));
        });
        routes.on("/user/user-account/useHonor", L, r -> {
            int id = r.i("honor_id", -1);
            need(id == 0 || Store.has(r.me, "honors", id), 10110);
            r.me.put("honor_used", id);
            return data("honor_label_used", st.honour(id));
        });
        routes.on("/user/search", G, this::searchUsers);
        routes.on("/user/search/more", G, this::searchUsers);
        routes.on("/user/thread", L, this::userThreads);
        routes.on("/user/thread/more", L, this::userThreads);
        routes.on("/user/favorite", L, this::favorites);
        routes.on("/user/favorite/more", L, this::favorites);
        routes.on("/user/friend/list", L, r -> data("friend_list", r.page(users(r.me.getJSONArray("friends")), this::wrapped)));
        routes.on("/user/friend/more", L, r -> data("friend_list", r.page(users(r.me.getJSONArray("friends")), this::wrapped)));
        routes.on("/user/friend/handle", L, r -> relation(r, "friends"));
        routes.on("/user/mail-blacklist/list", L, r -> data("blacklist", r.page(users(r.me.getJSONArray("blacklist")), this::wrapped)));
        routes.on("/user/mail-blacklist/more", L, r -> data("blacklist", r.page(users(r.me.getJSONArray("blacklist")), this::wrapped)));
        routes.on("/user/mail-blacklist/handle", L, r -> relation(r, "blacklist"));
        routes.on("/user/notice", L, r -> notices(r, true));
        routes.on("/user/notice/more", L, r -> notices(r, false));
        routes.on("/user/point-log", L, r -> data("userinfo", st.userU(r.me, true), "pointLogs", pointLogs(r)));
        routes.on("/user/point-log/more", L, r -> data("pointLogs", pointLogs(r)));
        routes.on("/user/sign/info", L, this::signInfo);
        routes.on("/user/sign/do", L, this::signIn);
        routes.on("/user/tiro", L, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : st.tiro) {
                a.add(data("tiro_task_id", t.getIntValue("tiro_task_id"), "tiro_task_name", t.getString("tiro_task_name"),
                        "tiro_task_point", t.getString("tiro_task_point"), "status", tiroStatus(r.me, t)));
            }
            return data("tiroTask", a);
        });
        routes.on("/user/tiro/task", L, r -> {
            int id = r.i("type", -1);
            JSONObject t = Routes.findOr(st.tiro, x -> x.getIntValue("tiro_task_id") == id, 10124);
            int status = tiroStatus(r.me, t);
            need(status != 2, 10123);
            need(status == 1, 10122);
            r.me.getJSONArray("tiro_done").add(id);
            r.events.add(st.points(r.me, t.getIntValue("tiro_task_point"), "新手任务：" + t.getString("tiro_task_name")));
            return data();
        });
        routes.on("/user/share/handle", L, r -> {
            String why = "分享".concat("19".equals(r.s("handle")) ? "主题" : "邀请");
            if (st.filterToday(r.uid(), why) == 0) r.events.add(st.points(r.me, 2, why));
            return data();
        });
        routes.on("/user/active-center", L, r -> {
            JSONArray gifts = new JSONArray();
            for (JSONObject g : st.gifts) gifts.add(giftCenter(g, r.me, false));
            return data("gift_list", gifts, "welfare_list", st.seed.getJSONArray("welfare"));
        });
        routes.on("/user/active-center/exchangeGift", L, r -> data("code", claim(r, false)));
        routes.on("/user/active-center/myGiftList", L, r -> {
            JSONObject d = myGifts(r);
            r.me.put("gift_read", Store.stamp()); // the gifts claimed until now are seen
            return d;
        });
        routes.on("/user/active-center/myGiftListMore", G, this::myGifts);
        routes.on("/user/active-center/myGiftInfo", L, r -> {
            int id = r.i("center_id", -1);
            JSONObject g = Store.find(st.gifts, x -> x.getIntValue("center_id") == id);
            boolean lv = g == null;
            if (lv) g = Routes.findOr(st.lvGifts, x -> x.getIntValue("center_id") == id, 10125);
            return data("gift_info", giftCenter(g, r.me, lv).getJSONObject("giftCodeDetails"));
        });
        routes.on("/system/mail/list", L, r -> data("mailList", r.page(mailboxes(r.me), x -> x)));
        routes.on("/system/mail/more", L, r -> data("mailList", r.page(mailboxes(r.me), x -> x)));
        routes.on("/system/mail", L, r -> mails(r, Long.MAX_VALUE, 5));
        routes.on("/system/mail/prev", L, r -> mails(r, r.i("mail_id", Integer.MAX_VALUE), r.i("length", 5)));
        routes.on("/system/mail/next", L, this::newerMails);
        routes.on("/system/mail/send", L, this::sendMail);
        routes.on("/system/mail/del", L, r -> {
            JSONObject other = other(r);
            int last = 0;
            for (JSONObject m : conversation(r.me, other)) last = Math.max(last, m.getIntValue("mail_id"));
            r.me.getJSONObject("mail_cleared").put(other.getString("uid"), last);
            return data();
        });
    }

    // ---- login and account ----

    /** Finds the user by the SDK's openid, or makes a new one (no nickname yet), and hands out a forum token. */
    JSONObject login(Req r) {
        String openid = r.s("openid");
        need(!openid.isEmpty() && !r.s("access_token").isEmpty(), 4002);
        JSONObject u = null;
        for (JSONObject x : st.users.values()) if (openid.equals(x.getString("openid"))) u = x;
        if (u == null) {
            // The same openid gets the same uid (and token) after a restart of the server.
            int uid = 20001 + Math.floorMod(openid.hashCode(), 70000);
            while (st.users.containsKey(uid)) uid++;
            u = data("uid", uid, "openid", openid, "nickname", "", "user_img", "", "sex", 0, "birthday", "",
                    "introduce", "", "point", 0, "acc_point", 0, "honor_used", 0, "register_time", Store.date(now()));
            for (String k : new String[]{"friends", "blacklist", "honors", "favorites", "liked_threads", "liked_replies",
                    "sign_days", "tiro_done", "votes"}) {
                u.put(k, new JSONArray());
            }
            st.users.put(uid, u);
        }
        if (u.getString("token") == null) u.put("token", "tok-" + u.getIntValue("uid"));
        u.put("access_token", r.s("access_token"));
        return data("userinfo", st.userU(u, true));
    }

    JSONArray dailyTasks(JSONObject u) {
        JSONArray a = new JSONArray();
        for (Object o : st.seed.getJSONArray("daily_tasks")) {
            JSONObject t = (JSONObject) o;
            int mine = st.filterToday(u.getIntValue("uid"), t.getString("event"));
            a.add(data("task_id", t.getIntValue("task_id"), "name", t.getString("name"),
                    "mine_num", Math.min(mine, t.getIntValue("num")), "num", t.getIntValue("num")));
        }
        return a;
    }

    JSONObject other(Req r) {
        JSONObject o = st.user(r.i("other_uid", -1));
        need(o != null, 10001);
        return o;
    }

    JSONObject relationship(JSONObject me, JSONObject other) {
        return data("is_friend", Store.has(me, "friends", other.getIntValue("uid")),
                "other_in_blacklist", Store.has(me, "blacklist", other.getIntValue("uid")),
                "in_other_blacklist", Store.has(other, "blacklist", me.getIntValue("uid")));
    }

    /** The first nickname is free; a change costs 100 points and is allowed once in 30 days. */
    JSONObject setNickname(Req r) {
        String name = r.s("nickname").trim();
        need(name.length() >= 2 && name.length() <= 12, 10008);
        for (Object w : st.seed.getJSONArray("banned_words")) need(!name.contains(String.valueOf(w)), 10137);
        String old = r.me.getString("nickname");
        need(!name.equals(old), 10121);
        for (JSONObject u : st.users.values()) need(u == r.me || !name.equals(u.getString("nickname")), 10007);
        if (old != null && !old.isEmpty()) {
            need(now() - r.me.getLongValue("nick_changed") >= 30L * 86400, 10120);
            need(r.me.getIntValue("point") >= 100, 10119);
            r.events.add(st.points(r.me, -100, "修改昵称"));
            r.me.put("nick_changed", now());
        }
        r.me.put("nickname", name);
        return data("nickname", name);
    }

    JSONObject searchUsers(Req r) {
        String w = r.s("nickname").trim();
        List<JSONObject> found = filter(new ArrayList<>(st.users.values()), u -> Routes.contains(u.getString("nickname"), w));
        return data("user_list", r.page(found, u -> st.userUF(u, u == r.me)));
    }

    /** Another user's threads, or one's own when other_uid is empty or 0. */
    JSONObject userThreads(Req r) {
        int uid = r.i("other_uid", 0) == 0 ? r.uid() : r.i("other_uid", 0);
        return data("threads", r.page(sorted(filter(st.threads, t -> t.getIntValue("uid") == uid
                && !t.getBooleanValue("is_delete")), newest("time")), st::threadTF));
    }

    JSONObject favorites(Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : r.me.getJSONArray("favorites")) {
            JSONObject t = st.thread(Integer.parseInt(String.valueOf(id)));
            if (t != null) list.add(t);
        }
        Collections.reverse(list);
        return data("threads", r.page(list, st::threadTF));
    }

    List<JSONObject> users(JSONArray uids) {
        List<JSONObject> out = new ArrayList<>();
        for (Object id : uids) {
            JSONObject u = st.user(Integer.parseInt(String.valueOf(id)));
            if (u != null) out.add(u);
        }
        Collections.reverse(out);
        return out;
    }

    JSONObject wrapped(JSONObject u) {
        return data("userinfo", st.userS(u));
    }

    /** Follow or block ("add") and undo ("relieve"). */
    JSONObject relation(Req r, String key) {
        JSONObject other = other(r);
        need(other != r.me, 10110);
        String h = r.s("handle");
        need(h.equals("add") || h.equals("relieve"), 4002);
        Store.toggle(r.me, key, other.getIntValue("uid"), h.equals("add"));
        return data("relationship", relationship(r.me, other));
    }

    JSONObject notices(Req r, boolean first) {
        List<JSONObject> mine = sorted(filter(st.notices, n -> n.getIntValue("uid") == r.uid()), newest("time"));
        JSONObject d = data("notices", r.page(mine, n -> {
            JSONObject t = Store.find(st.threads, x -> x.getIntValue("thread_id") == n.getIntValue("thread_id"));
            return data("id", n.getIntValue("id"), "author", st.userS(n.getIntValue("from")), "type", n.getIntValue("type"),
                    "object_id", n.getIntValue("object_id"), "content", n.getString("content"),
                    "thread_title", t == null ? "" : t.getString("title"), "thread_id", n.getIntValue("thread_id"),
                    "time", Store.ago(n.getLongValue("time")));
        }));
        if (first) for (JSONObject n : mine) n.put("read", true);
        return d;
    }

    JSONObject pointLogs(Req r) {
        return r.page(sorted(filter(st.pointLog, l -> l.getIntValue("uid") == r.uid()), newest("time")),
                l -> data("time", Store.date(l.getLongValue("time")), "delta", l.getIntValue("delta"), "event", l.getString("event")));
    }

    // ---- sign-in and missions ----

    JSONObject signInfo(Req r) {
        LocalDate d = today();
        JSONArray days = new JSONArray();
        for (Object o : r.me.getJSONArray("sign_days")) {
            LocalDate s = LocalDate.parse(String.valueOf(o));
            if (s.getYear() == d.getYear() && s.getMonthValue() == d.getMonthValue()) days.add(s.getDayOfMonth());
        }
        int run = 0;
        for (LocalDate x = Store.has(r.me, "sign_days", d.toString()) ? d : d.minusDays(1);
             Store.has(r.me, "sign_days", x.toString()); x = x.minusDays(1)) {
            run++;
        }
        JSONArray fest = new JSONArray();
        for (Object o : st.seed.getJSONArray("festivals")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("month") == d.getMonthValue()) {
                fest.add(data("festival_time", String.valueOf(f.getIntValue("day")), "festival_name", f.getString("name")));
            }
        }
        return data("signInfo", data("year", d.getYear(), "month", d.getMonthValue(), "day", d.getDayOfMonth(),
                "sign_days", days, "continuous_num", run), "festivalInfo", fest);
    }

    /** Once a day: 5 points, 10 more on every seventh day in a row. */
    JSONObject signIn(Req r) {
        String d = today().toString();
        need(!Store.has(r.me, "sign_days", d), 10018);
        r.me.getJSONArray("sign_days").add(d);
        r.events.add(st.points(r.me, 5, "每日签到"));
        int run = signInfo(r).getJSONObject("signInfo").getIntValue("continuous_num");
        if (run % 7 == 0) r.events.add(st.points(r.me, 10, "连续签到" + run + "天"));
        return data("continuous_num", run);
    }

    /** 0 = not done yet, 1 = done and the reward can be claimed, 2 = claimed. */
    int tiroStatus(JSONObject u, JSONObject t) {
        int uid = u.getIntValue("uid");
        if (Store.has(u, "tiro_done", t.getIntValue("tiro_task_id"))) return 2;
        boolean done;
        switch (t.getString("kind")) {
            case "nickname": done = !u.getString("nickname").isEmpty(); break;
            case "avatar": done = !u.getString("user_img").isEmpty(); break;
            case "introduce": done = !u.getString("introduce").isEmpty(); break;
            case "sign": done = !u.getJSONArray("sign_days").isEmpty(); break;
            case "publish": done = Store.find(st.threads, x -> x.getIntValue("uid") == uid) != null; break;
            case "reply": done = Store.find(st.replies, x -> x.getIntValue("uid") == uid) != null; break;
            case "follow": done = !u.getJSONArray("friends").isEmpty(); break;
            default: done = false;
        }
        return done ? 1 : 0;
    }

    // ---- gifts (also used by the guild level gifts) ----

    JSONObject claimOf(JSONObject u, int centerId) {
        return Store.find(st.claims, c -> c.getIntValue("uid") == u.getIntValue("uid") && c.getIntValue("center_id") == centerId);
    }

    /** 0 = claimable, 1 = claimed, 2 = not claimable (level), 3 = expired or none left. */
    int giftStatus(JSONObject g, JSONObject u, boolean guildGift) {
        if (claimOf(u, g.getIntValue("center_id")) != null) return 1;
        if (now() > st.startTime + g.getLongValue("ends_in") || remaining(g) <= 0) return 3;
        if (guildGift) {
            JSONObject m = st.member(u.getIntValue("uid"));
            return m != null && st.guildLevel(st.guild(m.getIntValue("guild_id"))) >= g.getIntValue("guild_level") ? 0 : 2;
        }
        return st.levelOf(u) >= g.getIntValue("user_level") ? 0 : 2;
    }

    int remaining(JSONObject g) {
        return g.getIntValue("total_num") - filter(st.claims, c -> c.getIntValue("center_id") == g.getIntValue("center_id")).size();
    }

    JSONObject giftCenter(JSONObject g, JSONObject u, boolean guildGift) {
        JSONObject c = claimOf(u, g.getIntValue("center_id"));
        String start = Store.date(st.startTime + g.getLongValue("starts_in")), end = Store.date(st.startTime + g.getLongValue("ends_in"));
        JSONObject std = data("name", g.getString("name"), "total_num", g.getIntValue("total_num"), "remaining_num", remaining(g),
                "details", g.getString("details"), "start_time", start, "end_time", end,
                "extra_info", data("gift_code", c == null ? "" : c.getString("code"), "condition", g.getString("condition"),
                        "cost", String.valueOf(g.getIntValue("cost")), "status", giftStatus(g, u, guildGift)));
        return data("center_id", g.getIntValue("center_id"), "name", g.getString("name"), "img", g.getString("img"),
                "description", g.getString("description"), "start_time", start, "end_time", end, "giftCodeDetails", std);
    }

    /** Claims a gift (an activity gift, or a guild level gift) and returns its code. */
    String claim(Req r, boolean guildGift) {
        int id = r.i("center_id", -1);
        JSONObject g = Routes.findOr(guildGift ? st.lvGifts : st.gifts, x -> x.getIntValue("center_id") == id, 10125);
        switch (giftStatus(g, r.me, guildGift)) {
            case 1: throw Routes.fail(10127);
            case 2: throw Routes.fail(guildGift ? 10133 : 10130);
            case 3: throw Routes.fail(remaining(g) <= 0 ? 10126 : 10129);
            default: break;
        }
        int cost = g.getIntValue("cost");
        need(r.me.getIntValue("point") >= cost, 10119);
        if (cost > 0) r.events.add(st.points(r.me, -cost, "兑换礼包：" + g.getString("name")));
        String code = String.format("%s%d%05X", guildGift ? "GLV" : "GIFT", id, (r.uid() * 7919 + remaining(g)) & 0xFFFFF);
        st.claims.add(data("uid", r.uid(), "center_id", id, "code", code, "time", Store.stamp()));
        return code;
    }

    JSONObject myGifts(Req r) {
        if (r.me == null) return data("my_gift_list", Store.page(new ArrayList<>(), 0, 15));
        return data("my_gift_list", r.page(sorted(filter(st.claims, c -> c.getIntValue("uid") == r.uid()), newest("time")), c -> {
            JSONObject g = Store.find(st.gifts, x -> x.getIntValue("center_id") == c.getIntValue("center_id"));
            if (g == null) g = Store.find(st.lvGifts, x -> x.getIntValue("center_id") == c.getIntValue("center_id"));
            return data("center_id", c.getIntValue("center_id"), "name", g.getString("name"), "gift_code", c.getString("code"),
                    "end_time", Store.date(st.startTime + g.getLongValue("ends_in")));
        }));
    }

    // ---- mail ----

    /** The mails between two users that the first one has not deleted, oldest first. */
    List<JSONObject> conversation(JSONObject me, JSONObject other) {
        int a = me.getIntValue("uid"), b = other.getIntValue("uid");
        if (me.getJSONObject("mail_cleared") == null) me.put("mail_cleared", new JSONObject());
        int cleared = me.getJSONObject("mail_cleared").getIntValue(String.valueOf(b));
        return sorted(filter(st.mails, m -> m.getIntValue("mail_id") > cleared
                        && (m.getIntValue("from") == a && m.getIntValue("to") == b || m.getIntValue("from") == b && m.getIntValue("to") == a)),
                (x, y) -> x.getIntValue("mail_id") - y.getIntValue("mail_id"));
    }

    JSONObject mailView(JSONObject m) {
        return data("mail_id", m.getIntValue("mail_id"), "from_user", st.userS(m.getIntValue("from")),
                "to_user", st.userS(m.getIntValue("to")), "content", m.getString("content"),
                "time", Store.ago(m.getLongValue("time")), "timestamp", m.getLongValue("time"));
    }

    List<JSONObject> mailboxes(JSONObject me) {
        List<JSONObject> boxes = new ArrayList<>();
        for (JSONObject other : st.users.values()) {
            List<JSONObject> c = other == me ? new ArrayList<>() : conversation(me, other);
            if (c.isEmpty()) continue;
            JSONObject last = c.get(c.size() - 1);
            int unread = filter(c, m -> m.getIntValue("to") == me.getIntValue("uid") && !m.getBooleanValue("read")).size();
            boxes.add(data("user", st.userS(other), "last_message", last.getString("content"),
                    "last_time", Store.ago(last.getLongValue("time")), "notice_num", unread, "t", last.getLongValue("time")));
        }
        boxes.sort(newest("t"));
        for (JSONObject b : boxes) b.remove("t");
        return boxes;
    }

    /** Up to n mails older than the cursor, oldest first; the next cursor is the oldest id returned. */
    JSONObject mails(Req r, long before, int n) {
        JSONObject other = other(r);
        List<JSONObject> older = filter(conversation(r.me, other), m -> m.getIntValue("mail_id") < before);
        List<JSONObject> batch = older.subList(Math.max(0, older.size() - Math.max(n, 1)), older.size());
        JSONArray list = new JSONArray();
        for (JSONObject m : batch) {
            list.add(mailView(m));
            if (m.getIntValue("to") == r.uid()) m.put("read", true);
        }
        String start = batch.isEmpty() ? "" : String.valueOf(batch.get(0).getIntValue("mail_id"));
        return data("mails", data("list", list, "hasMore", batch.size() < older.size(), "start", start),
                "relationship", relationship(r.me, other));
    }

    JSONObject newerMails(Req r) {
        JSONObject other = other(r);
        int after = r.i("mail_id", 0);
        JSONArray list = new JSONArray();
        for (JSONObject m : conversation(r.me, other)) {
            if (m.getIntValue("mail_id") <= after) continue;
            list.add(mailView(m));
            if (m.getIntValue("to") == r.uid()) m.put("read", true);
        }
        return data("mails", list, "relationship", relationship(r.me, other));
    }

    JSONObject sendMail(Req r) {
        JSONObject other = other(r);
        need(other != r.me, 10110);
        String content = r.s("content").trim();
        need(!content.isEmpty(), 4002);
        need(!Store.has(r.me, "blacklist", other.getIntValue("uid")), 10115);
        need(!Store.has(other, "blacklist", r.uid()), 10116);
        JSONObject m = data("mail_id", st.newId(), "from", r.uid(), "to", other.getIntValue("uid"), "content", content,
                "time", Store.stamp(), "read", false);
        st.mails.add(m);
        return data("mail", mailView(m), "relationship", relationship(r.me, other));
    }
}
