/*
 * STAND-IN (part of the stand-in forum server, see ForumServer): guilds: home, lists, search, ranking, join
 * requests, members and duties, sign-in, prosperity, the prosperity shop, level gifts, guild boards and the
 * applications to found a guild. Duties: 1 leader, 2 vice leader, 3 elder, 4 member (a lower number ranks higher).
 */
package forumserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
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

class GuildRoutes {

    private static final String[] APPLY_FIELDS = {"guild_name", "logo", "description", "certificate", "qq", "wechat",
            "email", "name", "id_card", "mobile"};

    private final Routes routes;
    private final Store st;
    private final UserRoutes users;

    GuildRoutes(Routes routes, Store st) {
        this.routes = routes;
        this.st = st;
        this.users = new UserRoutes(routes, st); // for the gift helpers shared with the level gifts; not registered twice
    }

    void register() {
        Access L = Access.LOGIN;
        routes.on("/guild/main", L, r -> {
            review();
            JSONObject m = st.member(r.uid());
            int joinNum = m == null || m.getIntValue("level") >= 4 ? 0 : joinersOf(m.getIntValue("guild_id")).size();
            return data("userinfo", st.userUIM(r.me), "banners", st.seed.getJSONArray("guild_banners"), "join_num", joinNum);
        });
        routes.on("/guild/guild", L, r -> {
            review();
            JSONArray a = new JSONArray();
            for (JSONObject g : sorted(st.guilds, newest("acc_prosperity"))) if (a.size() < r.i("length", 15)) a.add(st.guildG(g));
            return data("userinfo", st.userUIMM(r.me), "guilds", a);
        });
        routes.on("/guild/search", L, r -> data("userinfo", st.userUIMM(r.me), "guilds", search(r)));
        routes.on("/guild/search/more", L, r -> data("guilds", search(r)));
        routes.on("/guild/guild/rank", L, r -> {
            Comparator<JSONObject> by = r.i("mode", 1) == 2
                    ? Comparator.comparingInt(st::activeProsperity)
                    : Comparator.comparingInt(g -> st.membersOf(g.getIntValue("guild_id")).size());
            JSONArray a = new JSONArray();
            for (JSONObject g : sorted(st.guilds, by.reversed())) a.add(st.guildG(g).fluentPut("active_prosperity", st.activeProsperity(g)));
            return data("userinfo", st.userUIMM(r.me), "rankList", a);
        });
        routes.on("/guild/guild/info", L, r -> {
            JSONObject g = guild(r);
            JSONObject m = st.member(r.uid());
            boolean mine = m != null && m.getIntValue("guild_id") == g.getIntValue("guild_id");
            return data("guild_info", st.guildG(g), "has_sign", mine && today().toString().equals(m.getString("last_sign")),
                    "shareInfo", data("title", g.getString("guild_name"), "desc", g.getString("description"),
                            "link", "http://h5.sns.forum.example/guild?guild_id=" + g.getIntValue("guild_id"), "imgUrl", g.getString("logo")));
        });
        routes.on("/guild/guild/sign", L, this::sign);
        routes.on("/guild/guild/join", L, r -> {
            JSONObject g = guild(r);
            need(st.member(r.uid()) == null, 10104);
            need(st.join(r.uid()) == null, 10100);
            need(st.membersOf(g.getIntValue("guild_id")).size() < g.getIntValue("member_max_num"), 10111);
            st.joins.add(data("guild_id", g.getIntValue("guild_id"), "uid", r.uid(), "time", Store.stamp()));
            return data();
        });
        routes.on("/guild/audit", L, r -> data("joiners", r.page(joinersOf(officer(r, r.i("guild_id", -1))), this::joinerView)));
        routes.on("/guild/audit/more", L, r -> data("joiners", r.page(joinersOf(officer(r, r.i("guild_id", -1))), this::joinerView)));
        routes.on("/guild/audit/searchJoiner", L, this::searchJoiners);
        routes.on("/guild/audit/searchJoinerMore", L, this::searchJoiners);
        routes.on("/guild/audit/handle", L, this::handleJoin);
        routes.on("/guild/guild/exit", L, r -> {
            JSONObject m = mine(r);
            need(m.getIntValue("level") != 1, 10109);
            st.members.remove(m);
            log(m, 0, "退出公会");
            return data();
        });
        routes.on("/guild/guild/gdisband", L, r -> {
            JSONObject m = mine(r);
            need(m.getIntValue("level") == 1, 10103);
            int gid = m.getIntValue("guild_id");
            st.members.removeIf(x -> x.getIntValue("guild_id") == gid);
            st.joins.removeIf(x -> x.getIntValue("guild_id") == gid);
            st.guilds.removeIf(x -> x.getIntValue("guild_id") == gid);
            return data();
        });
        routes.on("/guild/guild/editDescription", L, r -> {
            JSONObject m = mine(r);
            need(m.getIntValue("level") == 1, 10103);
            st.guild(m.getIntValue("guild_id")).put("description", r.s("description"));
            return data();
        });
        routes.on("/guild/guild/editInternalNews", L, r -> {
            JSONObject m = mine(r);
            need(m.getIntValue("level") == 1, 10103);
            st.guild(m.getIntValue("guild_id")).put("internal_news", r.s("internal_news"));
            return data();
        });
        routes.on("/guild/member", L, r -> data("userinfo", st.userUIM(r.me),
                "members", r.page(membersOf(r.i("guild_id", -1), ""), st::memberView)));
        routes.on("/guild/member/more", L, r -> data("members", r.page(membersOf(r.i("guild_id", -1), ""), st::memberView)));
        routes.on("/guild/member/searchMember", L, r -> data("userinfo", st.userUIM(r.me),
                "members", r.page(membersOf(mine(r).getIntValue("guild_id"), r.s("nickname")), st::memberView)));
        routes.on("/guild/member/searchMemberMore", L, r -> data(
                "members", r.page(membersOf(mine(r).getIntValue("guild_id"), r.s("nickname")), st::memberView)));
        routes.on("/guild/member/regrade", L, this::regrade);
        routes.on("/guild/guild/out", L, r -> {
            JSONObject me = mine(r);
            JSONObject m = st.member(r.i("member_id", -1));
            need(m != null && m.getIntValue("guild_id") == me.getIntValue("guild_id"), 10110);
            need(me.getIntValue("level") < m.getIntValue("level"), 10103);
            st.members.remove(m);
            log(m, 0, "被移出公会");
            return data();
        });
        routes.on("/guild/pros/prosperity", L, r -> prosperity(r));
        routes.on("/guild/pros/prosperityMore", L, r -> prosperity(r));
        routes.on("/guild/pros/shop", L, r -> {
            JSONObject g = r.s("guild_id").isEmpty() ? myGuild(r) : guild(r);
            return data("items", st.shop, "guild_info", g == null ? null : st.guildG(g));
        });
        routes.on("/guild/pros/shopExchangeList", L, this::exchanges);
        routes.on("/guild/pros/shopExchangeListMore", L, this::exchanges);
        routes.on("/guild/lv-gift", L, r -> {
            JSONObject g = r.s("guild_id").isEmpty() ? myGuild(r) : guild(r);
            JSONArray a = new JSONArray();
            for (JSONObject x : st.lvGifts) a.add(users.giftCenter(x, r.me, true));
            return data("guild_lv_gift_list", a, "guild_info", g == null ? null : st.guildG(g));
        });
        routes.on("/guild/lv-gift/exchangeLvGift", L, r -> {
            mine(r);
            return data("code", users.claim(r, true));
        });
        routes.on("/guild/forum", L, this::board);
        routes.on("/guild/forum/more", L, this::board);
        routes.on("/guild/apply", L, r -> apply(r, null));
        routes.on("/guild/apply/edit", L, r -> {
            int order = r.i("apply_order", -1);
            return apply(r, Routes.findOr(st.applications,
                    a -> a.getIntValue("apply_order") == order && a.getIntValue("uid") == r.uid(), 10101));
        });
        routes.on("/guild/apply/info", L, r -> {
            int order = r.i("apply_order", -1);
            JSONObject a = Routes.findOr(st.applications, x -> x.getIntValue("apply_order") == order && x.getIntValue("uid") == r.uid(), 10101);
            JSONObject d = data("apply_order", order);
            for (String k : APPLY_FIELDS) d.put(k, a.getString(k));
            String cert = a.getString("certificate");
            d.put("certificate", cert != null && cert.startsWith("[") ? JSON.parseArray(cert) : new JSONArray());
            return d;
        });
        routes.on("/guild/apply/progress", L, r -> {
            review();
            JSONObject a = latestApplication(r.uid());
            // An accepted application (3) is reported as 0, the same as having none, so the caller
            // sees no application in progress once its guild exists.
            int status = a == null || a.getIntValue("apply_status") == 3 ? 0 : a.getIntValue("apply_status");
            return data("apply_status", status, "apply_order", a == null ? 0 : a.getIntValue("apply_order"));
        });
    }

    // ---- look-ups and rights ----

    JSONObject guild(Req r) {
        JSONObject g = st.guild(r.i("guild_id", -1));
        need(g != null, 10107);
        return g;
    }

    JSONObject myGuild(Req r) {
        JSONObject m = st.member(r.uid());
        return m == null ? null : st.guild(m.getIntValue("guild_id"));
    }

    JSONObject mine(Req r) {
        JSONObject m = st.member(r.uid());
        need(m != null, 10102);
        return m;
    }

    /** The caller's guild when they may handle its join requests (duty 1 to 3). */
    int officer(Req r, int guildId) {
        JSONObject m = mine(r);
        need(guildId < 0 || m.getIntValue("guild_id") == guildId, 10103);
        need(m.getIntValue("level") < 4, 10103);
        return m.getIntValue("guild_id");
    }

    List<JSONObject> joinersOf(int gid) {
        return sorted(filter(st.joins, j -> j.getIntValue("guild_id") == gid), newest("time"));
    }

    JSONObject joinerView(JSONObject j) {
        return st.userS(j.getIntValue("uid"));
    }

    List<JSONObject> membersOf(int gid, String nickname) {
        return sorted(filter(st.members, m -> m.getIntValue("guild_id") == gid
                        && (nickname.isEmpty() || Routes.contains(st.user(m.getIntValue("uid")).getString("nickname"), nickname))),
                Comparator.<JSONObject>comparingInt(m -> m.getIntValue("level"))
                        .thenComparing(Comparator.<JSONObject>comparingInt(m -> m.getIntValue("prosperity")).reversed()));
    }

    JSONObject search(Req r) {
        String w = r.s("key_words").trim();
        return r.page(filter(st.guilds, g -> Routes.contains(g.getString("guild_name"), w) || w.equals(g.getString("guild_id"))), st::guildG);
    }

    // ---- membership ----

    JSONObject searchJoiners(Req r) {
        int gid = officer(r, -1);
        String w = r.s("nickname").trim();
        return data("joiners", r.page(filter(joinersOf(gid), j -> Routes.contains(st.user(j.getIntValue("uid")).getString("nickname"), w)),
                this::joinerView));
    }

    JSONObject handleJoin(Req r) {
        int gid = officer(r, r.i("guild_id", -1));
        int uid = r.i("joiner_id", -1);
        JSONObject j = Routes.findOr(st.joins, x -> x.getIntValue("uid") == uid && x.getIntValue("guild_id") == gid, 10105);
        String h = r.s("handle");
        need(h.equals("agree") || h.equals("refused"), 4002);
        if (h.equals("agree")) {
            JSONObject g = st.guild(gid);
            need(st.membersOf(gid).size() < g.getIntValue("member_max_num"), 10111);
            need(st.member(uid) == null, 10104);
            JSONObject m = data("guild_id", gid, "uid", uid, "level", 4, "prosperity", 0, "sign_num", 0);
            st.members.add(m);
            log(m, 0, "加入公会");
        }
        st.joins.remove(j);
        return data();
    }

    /** Duties: only a higher rank may change a lower one, to a rank below its own; the leader may hand over (to 1). */
    JSONObject regrade(Req r) {
        JSONObject me = mine(r);
        need(me.getIntValue("guild_id") == r.i("guild_id", me.getIntValue("guild_id")), 10103);
        JSONObject m = st.member(r.i("member_id", -1));
        need(m != null && m != me && m.getIntValue("guild_id") == me.getIntValue("guild_id"), 10110);
        int level = r.i("level", -1);
        need(level >= 1 && level <= 4, 4002);
        need(me.getIntValue("level") < m.getIntValue("level"), 10103);
        if (level == 1) {
            need(me.getIntValue("level") == 1, 10103);
            me.put("level", 2);
        } else {
            need(me.getIntValue("level") < level, 10103);
        }
        m.put("level", level);
        return data();
    }

    /** Guild sign-in, once a day: 10 prosperity to the member and to the guild. */
    JSONObject sign(Req r) {
        JSONObject g = guild(r);
        JSONObject m = mine(r);
        need(m.getIntValue("guild_id") == g.getIntValue("guild_id"), 10102);
        need(!today().toString().equals(m.getString("last_sign")), 10108);
        int gain = st.seed.getIntValue("guild_sign_prosperity");
        m.put("last_sign", today().toString());
        m.put("sign_num", m.getIntValue("sign_num") + 1);
        m.put("prosperity", m.getIntValue("prosperity") + gain);
        g.put("prosperity", g.getIntValue("prosperity") + gain);
        g.put("acc_prosperity", g.getIntValue("acc_prosperity") + gain);
        log(m, gain, "公会签到");
        r.events.add(data("event_type", 2, "event_msg", "繁荣度+" + gain));
        return data("guild_info", st.guildG(g));
    }

    void log(JSONObject m, int delta, String event) {
        st.prosLog.add(data("guild_id", m.getIntValue("guild_id"), "uid", m.getIntValue("uid"), "delta", delta,
                "event", event, "time", Store.stamp()));
    }

    // ---- prosperity, shop, boards ----

    JSONObject prosperity(Req r) {
        JSONObject g = guild(r);
        int gid = g.getIntValue("guild_id");
        return data("guild_info", st.guildG(g), "prosperityList", r.page(sorted(filter(st.prosLog, l -> l.getIntValue("guild_id") == gid),
                newest("time")), l -> {
            JSONObject m = st.member(l.getIntValue("uid"));
            if (m == null || m.getIntValue("guild_id") != gid) { // a former member: no duty icon
                m = data("guild_id", gid, "uid", l.getIntValue("uid"), "level", 0, "prosperity", 0, "sign_num", 0);
            }
            return data("time", Store.date(l.getLongValue("time")), "delta", l.getIntValue("delta"), "event", l.getString("event"),
                    "guild_member", st.memberView(m));
        }));
    }

    JSONObject exchanges(Req r) {
        JSONObject g = guild(r);
        int gid = g.getIntValue("guild_id");
        return data("guild_info", st.guildG(g), "shopExchangeList", r.page(sorted(filter(st.exchanges, e -> e.getIntValue("guild_id") == gid),
                newest("time")), e -> data("cost", e.getIntValue("cost"), "exchange_time", Store.date(e.getLongValue("time")),
                "pros_item", Store.find(st.shop, i -> i.getIntValue("item_id") == e.getIntValue("item_id")))));
    }

    JSONObject board(Req r) {
        int gid = r.i("guild_id", -1), block = r.i("block_type", -1);
        List<JSONObject> list = sorted(filter(st.threads, t -> !t.getBooleanValue("is_delete") && t.getIntValue("guild_id") == gid
                && (block <= 0 || t.getIntValue("block_type") == block) && ForumRoutes.featured(r, t)), ForumRoutes.order(r));
        return data("threads", r.page(list, st::threadTF));
    }

    // ---- founding ----

    JSONObject latestApplication(int uid) {
        return sorted(filter(st.applications, a -> a.getIntValue("uid") == uid), newest("time")).stream().findFirst().orElse(null);
    }

    /** A new application (status 1, pending), or an edit of one, which puts it back to pending. */
    JSONObject apply(Req r, JSONObject edited) {
        JSONObject a = edited;
        need(st.member(r.uid()) == null, 10104);
        for (String k : new String[]{"guild_name", "description", "name", "id_card", "mobile"}) need(!r.s(k).trim().isEmpty(), 4002);
        String name = r.s("guild_name").trim();
        need(Store.find(st.guilds, g -> name.equals(g.getString("guild_name"))) == null, 10135);
        need(Store.find(st.applications, x -> x != edited && x.getIntValue("apply_status") == 1
                && name.equals(x.getString("guild_name"))) == null, 10135);
        if (a == null) {
            JSONObject last = latestApplication(r.uid());
            need(last == null || last.getIntValue("apply_status") != 1, 10100);
            a = data("apply_order", st.newId(), "uid", r.uid());
            st.applications.add(a);
        }
        for (String k : APPLY_FIELDS) a.put(k, r.s(k));
        a.put("guild_name", name);
        a.put("apply_status", 1);
        a.put("time", Store.stamp());
        return data("apply_status", 1, "apply_order", a.getIntValue("apply_order"));
    }

    /**
     * The forum's staff review applications; here a pending one is accepted once it has waited the seed's
     * "apply_review_seconds": the guild is made with the applicant as leader (status 3 = accepted).
     */
    void review() {
        // Applications are accepted here by timing rather than by staff. This runs only when
        // /guild/main, /guild/guild or /guild/apply/progress is called. A pending application
        // therefore stays at status 1 past its wait until one of those routes is hit. If the name
        // is already taken, or the applicant has joined a guild meanwhile, it goes to status 2
        // instead of founding a guild. For example, with apply_review_seconds 60, an application
        // stamped at now() - 61 is handled, while one at now() - 30 is skipped.
        long wait = st.seed.getLongValue("apply_review_seconds");
        for (JSONObject a : st.applications) {
            if (a.getIntValue("apply_status") != 1 || now() - a.getLongValue("time") < wait) continue;
            boolean taken = Store.find(st.guilds, g -> g.getString("guild_name").equals(a.getString("guild_name"))) != null;
            if (taken || st.member(a.getIntValue("uid")) != null) {
                a.put("apply_status", 2);
                continue;
            }
            int gid = st.newId();
            st.guilds.add(data("guild_id", gid, "guild_name", a.getString("guild_name"), "logo", a.getString("logo"),
                    "description", a.getString("description"), "internal_news", "", "prosperity", 0, "acc_prosperity", 0,
                    "member_max_num", st.seed.getIntValue("guild_member_max")));
            // The new leader's pending join requests to other guilds are dropped, so none of them
            // can later be agreed for someone who already leads a guild.
            st.joins.removeIf(j -> j.getIntValue("uid") == a.getIntValue("uid"));
            JSONObject m = data("guild_id", gid, "uid", a.getIntValue("uid"), "level", 1, "prosperity", 0, "sign_num", 0);
            st.members.add(m);
            log(m, 0, "创建公会");
            a.put("apply_status", 3);
        }
    }
}
