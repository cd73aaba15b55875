/*
 * STAND-IN (part of the stand-in forum server, see ForumServer): config, home page, boards, threads, replies,
 * search, thread actions, uploads, system notices and feedback.
 */
package forumserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import forumserver.Routes.Access;
import forumserver.Routes.Req;

import static forumserver.Routes.data;
import static forumserver.Routes.fail;
import static forumserver.Routes.need;
import static forumserver.Routes.newest;
import static forumserver.Routes.sorted;
import static forumserver.Store.filter;
import static forumserver.Store.now;

class ForumRoutes {

    private final Routes routes;
    private final Store st;

    ForumRoutes(Routes routes, Store st) {
        this.routes = routes;
        this.st = st;
    }

    void register() {
        // The LOGIN handlers below use r.me and r.uid() without null checks, so they depend on
        // LOGIN access to supply a user.
        Access G = Access.GUEST, L = Access.LOGIN, O = Access.OPEN;
        routes.on("/system/config", O, r -> data("config", st.config));
        routes.on("/system/config/checkUpdate", O, r -> data("update", data("version", st.version.getString("latest"),
                "change_log", st.version.getString("change_log"), "url", st.version.getString("url"))));
        routes.on("/main", G, this::home);
        routes.on("/main/forum", G, r -> board(r, true));
        routes.on("/main/forum/more", G, r -> board(r, false));
        // The first boutique page adds userinfo, and boutiqueMore leaves it out; both page the
        // same list, with pinned threads left in rather than split off.
        routes.on("/main/forum/boutique", G, r -> data("userinfo", userinfo(r),
                "threads", r.page(forumThreads(t -> t.getBooleanValue("is_boutique"), newest("time")), st::threadTF)));
        routes.on("/main/forum/boutiqueMore", G, r -> data(
                "threads", r.page(forumThreads(t -> t.getBooleanValue("is_boutique"), newest("time")), st::threadTF)));
        // Guild activities: forum threads flagged "active" in the seed.
        routes.on("/forum/guild-active", G, r -> activities(r).fluentPut("userinfo", userinfo(r))
                .fluentPut("tops", tops(forumThreads(t -> t.getBooleanValue("active"), newest("time")))));
        // Later pages return only the threads, without the userinfo and tops that the first page
        // adds.
        routes.on("/forum/guild-active/more", G, this::activities);
        // The three collection paths share one handler, which tells collections apart by the pid
        // parameter, not by the path.
        for (String first : new String[]{"/forum/raiders-station", "/forum/buffet-area", "/api/sketch-group/show"}) {
            routes.on(first, G, r -> collection(r, true));
        }
        for (String more : new String[]{"/forum/raiders-station/more", "/forum/buffet-area/more", "/api/sketch-group/more"}) {
            routes.on(more, G, r -> collection(r, false));
        }
        routes.on("/forum/thread/show", G, this::show);
        routes.on("/forum/reply/more", G, r -> data("replys", replys(r, thread(r))));
        routes.on("/forum/search", G, this::search);
        routes.on("/forum/search/more", G, this::search);
        routes.on("/forum/thread/publish", L, r -> publish(r, 0));
        routes.on("/guild/thread/publish", L, r -> publish(r, r.i("guild_id", -1)));
        routes.on("/forum/reply/publish", L, this::reply);
        routes.on("/forum/remark/publish", L, this::remark);
        routes.on("/forum/thread/good", L, this::likeThread);
        routes.on("/forum/reply/good", L, this::likeReply);
        // Favoriting toggles: the new state is the opposite of the current membership, so a second
        // call removes the thread again.
        routes.on("/forum/thread/favorite", L, r -> {
            int tid = thread(r).getIntValue("thread_id");
            boolean on = !Store.has(r.me, "favorites", tid);
            Store.toggle(r.me, "favorites", tid, on);
            return data("is_favorite", on);
        });
        routes.on("/forum/thread/delete", L, this::delete);
        routes.on("/forum/report", L, r -> {
            // The report is rejected when object_id is empty; the stored object_id is parsed with
            // 0 as its default.
            need(!r.s("object_id").isEmpty(), 4002);
            st.reports.add(data("uid", r.uid(), "type", r.i("type", 1), "object_id", r.i("object_id", 0), "time", Store.stamp()));
            return data();
        });
        routes.on("/forum/vote/publish", L, this::vote);
        // Returns fixed credential strings, with the upload directory and token suffix made from
        // the user's uid; Expiration is now() plus 3600.
        routes.on("/user/sts/getToken", L, r -> data("status", 1, "Endpoint", "http://" + Store.OSS_HOST,
                "Bucket", Store.BUCKET, "Dir", "upload/u" + r.uid(), "AccessKeyId", "STS.standin",
                "AccessKeySecret", "standin-secret", "SecurityToken", "standin-token-" + r.uid(),
                "Expiration", Store.date(now() + 3600)));
        // Both notice paths share sysNotices, which also stamps the user's sys_read time.
        routes.on("/system/notice", L, this::sysNotices);
        routes.on("/system/notice/more", L, this::sysNotices);
        routes.on("/system/feedback", L, this::feedbackList);
        routes.on("/system/feedback/more", L, this::feedbackList);
        routes.on("/system/feedback/info", L, this::feedbackInfo);
        routes.on("/system/feedback/publish", L, this::feedbackPublish);
    }

    // ---- reading ----

    Object userinfo(Req r) {
        // A guest gets an empty JSON array in place of a user object.
        return r.me == null ? new JSONArray() : st.userU(r.me, true);
    }

    /** Forum threads (not guild ones, not deleted) that pass the filter, in the given order. */
    List<JSONObject> forumThreads(Predicate<JSONObject> p, Comparator<JSONObject> order) {
        // Keeps only threads with guild_id 0 that are not marked is_delete, then applies the
        // caller's predicate, so guild and deleted threads never reach any forum listing.
        return sorted(filter(st.threads, t -> !t.getBooleanValue("is_delete") && t.getIntValue("guild_id") == 0 && p.test(t)), order);
    }

    /** The browse mode: 1 all threads, 2 (精华帖) the featured ones only. */
    static boolean featured(Req r, JSONObject t) {
        // mode defaults to 1, and every value other than 2 lets all threads through; with mode=2,
        // only threads flagged is_boutique pass.
        return r.i("mode", 1) != 2 || t.getBooleanValue("is_boutique");
    }

    static Comparator<JSONObject> order(Req r) {
        // sort=2 orders by creation time, newest first; any other value, including a missing one,
        // orders by last_reply.
        return r.i("sort", 1) == 2 ? newest("time") : newest("last_reply");
    }

    JSONObject activities(Req r) {
        // Pinned activities are left out of the paged list because the first page lists them
        // separately under tops.
        List<JSONObject> all = forumThreads(t -> t.getBooleanValue("active") && !t.getBooleanValue("is_top"), newest("time"));
        return data("threads", r.page(all, st::threadTF));
    }

    JSONArray tops(List<JSONObject> in) {
        JSONArray a = new JSONArray();
        // Keeps the order of the input list and formats each pinned thread with threadTS.
        for (JSONObject t : in) if (t.getBooleanValue("is_top")) a.add(st.threadTS(t));
        return a;
    }

    JSONObject home(Req r) {
        // Bulletins are all listed; latest and selects are capped at 5 each. The loops keep
        // running past the cap but add nothing more.
        JSONArray bulletin = new JSONArray(), latest = new JSONArray(), selects = new JSONArray();
        for (JSONObject t : forumThreads(t -> t.getBooleanValue("is_bulletin"), newest("time"))) bulletin.add(st.threadTS(t));
        for (JSONObject t : forumThreads(t -> !t.getBooleanValue("is_bulletin"), newest("time"))) {
            if (latest.size() < 5) latest.add(st.threadTS(t));
        }
        for (JSONObject t : forumThreads(t -> t.getBooleanValue("is_boutique"), newest("last_reply"))) {
            if (selects.size() < 5) selects.add(st.threadTS(t));
        }
        return data("userinfo", userinfo(r), "banners", st.seed.getJSONArray("banners"), "topics", st.seed.getJSONArray("topics"),
                "bulletin", bulletin, "shumen_star", st.seed.getJSONArray("stars"), "latest_information", latest, "selects", selects,
                "sysinfo", data("version", st.version.getString("latest")));
    }

    /** A board's threads: by block_type, by subtype unless 0 (all), featured only in mode 2; pinned ones apart on the first page. */
    JSONObject board(Req r, boolean first) {
        // subtype 0, its default, means every subtype of the block.
        int block = r.i("block_type", -1), sub = r.i("subtype", 0);
        List<JSONObject> all = forumThreads(t -> t.getIntValue("block_type") == block
                && (sub == 0 || t.getIntValue("subtype") == sub) && featured(r, t), order(r));
        // Pinned threads are removed from the paged list, while tops is built from the full
        // unpaged list, so every pinned thread shows on the first page whatever the page size.
        JSONObject d = data("threads", r.page(filter(all, t -> !t.getBooleanValue("is_top")), st::threadTF));
        if (first) d.fluentPut("userinfo", userinfo(r)).fluentPut("tops", tops(all));
        return d;
    }

    /** The linked collections (raiders station, buffet area, sketch group): threads tagged with the collection's pid. */
    JSONObject collection(Req r, boolean first) {
        int pid = r.i("pid", -1);
        // The collection is looked up even on "more" pages, so an unknown pid fails with 4002
        // there too, not only on the first page.
        JSONObject group = Routes.findOr(Store.list(st.seed.getJSONArray("collections")), c -> c.getIntValue("pid") == pid, 4002);
        List<JSONObject> all = forumThreads(t -> t.getIntValue("pid") == pid, newest("time"));
        JSONObject d = data("threads", r.page(filter(all, t -> !t.getBooleanValue("is_top")), st::threadTF));
        if (first) d.fluentPut("tops", tops(all)).fluentPut("subject_info", data("subject_name", group.getString("subject_name")));
        return d;
    }

    JSONObject thread(Req r) {
        // A thread_id with no matching thread ends the request with code 10118.
        JSONObject t = st.thread(r.i("thread_id", -1));
        need(t != null, 10118);
        return t;
    }

    JSONObject replys(Req r, JSONObject t) {
        int author = t.getIntValue("uid");
        // owner=1 keeps only the thread author's replies; reply_desc=1 reverses the floor order.
        // Other values keep every reply in ascending floors.
        List<JSONObject> list = filter(st.repliesOf(t.getIntValue("thread_id")),
                x -> !"1".equals(r.s("owner")) || x.getIntValue("uid") == author);
        Comparator<JSONObject> byFloor = Comparator.comparingInt(x -> x.getIntValue("floor"));
        return r.page(sorted(list, "1".equals(r.s("reply_desc")) ? byFloor.reversed() : byFloor), x -> st.replyRF(x, r.me));
    }

    JSONObject show(Req r) {
        JSONObject t = thread(r);
        int tid = t.getIntValue("thread_id");
        // Each show raises view_num by one, for guests and repeat visits alike. It runs before
        // threadTM, so the returned view already includes this visit.
        t.put("view_num", t.getIntValue("view_num") + 1);
        JSONObject view = st.threadTM(t).fluentPut("content", t.getString("content"))
                .fluentPut("is_good", r.me != null && Store.has(r.me, "liked_threads", tid))
                .fluentPut("is_favorite", r.me != null && Store.has(r.me, "favorites", tid))
                .fluentPut("is_lock", t.getBooleanValue("is_lock"));
        JSONArray hot = new JSONArray();
        // Hot replies need at least 2 likes and are sorted by most likes; the first 3 are kept.
        // For example, like counts 5, 1, 3, 2, 4 give 5, 4, 3.
        for (JSONObject x : sorted(filter(st.repliesOf(tid), x -> x.getIntValue("good_num") >= 2),
                (a, b) -> b.getIntValue("good_num") - a.getIntValue("good_num"))) {
            if (hot.size() < 3) hot.add(st.replyRF(x, r.me));
        }
        // The share text is "<time ago> · <author nickname>", and the cover image is taken from
        // the threadTS form of the thread.
        JSONObject d = data("thread", view, "hot_replys", hot, "replys", replys(r, t),
                "shareInfo", data("title", t.getString("title"),
                        "desc", Store.ago(t.getLongValue("time")) + " · " + st.user(t.getIntValue("uid")).getString("nickname"),
                        "link", "http://h5.sns.forum.example/forum/thread/show?thread_id=" + tid,
                        "imgUrl", st.threadTS(t).getString("cover_img")));
        // voteInfo appears only for threads that carry a vote object.
        if (t.getJSONObject("vote") != null) d.put("voteInfo", voteView(t, r.me));
        return d;
    }

    JSONObject search(Req r) {
        String w = r.s("key_words").trim();
        // The trimmed keywords match either the title or the content, and results use the threadTM
        // format rather than threadTF.
        return data("threads", r.page(forumThreads(t -> Routes.contains(t.getString("title"), w)
                || Routes.contains(t.getString("content"), w), newest("time")), st::threadTM));
    }

    // ---- writing ----

    JSONObject publish(Req r, int guildId) {
        // guildId 0 means a forum post; the guild route passes guild_id with a default of -1.
        String title = r.s("title").trim(), content = r.s("content").trim();
        need(!title.isEmpty() && !content.isEmpty(), 4002);
        int block = r.i("block_type", -1), sub = r.i("subtype", 0);
        JSONObject topic = st.topic(block, guildId != 0);
        need(topic != null, 4002);
        // A guild post requires the user's member record to belong to that guild (10102); a forum
        // post requires the board's needPerm to be 0 (10011).
        if (guildId != 0) {
            JSONObject m = st.member(r.uid());
            need(m != null && m.getIntValue("guild_id") == guildId, 10102);
        } else {
            need(topic.getJSONObject("block_setting").getIntValue("needPerm") == 0, 10011);
        }
        int id = st.newId();
        // A new thread starts with time and last_reply equal and carries no is_top, is_boutique or
        // is_delete flags, so those read as false.
        st.threads.add(data("thread_id", id, "block_type", block, "subtype", sub, "guild_id", Math.max(guildId, 0),
                "uid", r.uid(), "title", title, "content", content, "time", Store.stamp(), "last_reply", Store.stamp(),
                "view_num", 0, "good_num", 0));
        // Awards 5 points only while st.filterToday for this user and reason is below 3: values 0,
        // 1 and 2 earn points, and 3 or more earns none.
        if (st.filterToday(r.uid(), "发表主题") < 3) r.events.add(st.points(r.me, 5, "发表主题"));
        return data("thread_id", id);
    }

    JSONObject reply(Req r) {
        JSONObject t = thread(r);
        need(!t.getBooleanValue("is_lock"), 10117);
        String content = r.s("content").trim();
        need(!content.isEmpty(), 4002);
        int tid = t.getIntValue("thread_id");
        JSONObject quote = null;
        // A quote is taken only when reply_id is non-empty and nonzero, and the quoted reply must
        // belong to the same thread, else 4002.
        if (!r.s("reply_id").isEmpty() && r.i("reply_id", 0) != 0) {
            quote = st.reply(r.i("reply_id", 0));
            need(quote != null && quote.getIntValue("thread_id") == tid, 4002);
        }
        // The new floor is one past the highest floor so far, starting at 1: floors 1, 2 and 5
        // give 6, and a thread with no replies gets 1.
        int floor = 1;
        for (JSONObject x : st.repliesOf(tid)) floor = Math.max(floor, x.getIntValue("floor") + 1);
        int id = st.newId();
        st.replies.add(data("reply_id", id, "thread_id", tid, "uid", r.uid(), "floor", floor, "content", content,
                "time", Store.stamp(), "good_num", 0, "quote_id", quote == null ? 0 : quote.getIntValue("reply_id")));
        // Bumping last_reply moves the thread up in the default last_reply order of board
        // listings.
        t.put("last_reply", Store.stamp());
        // The thread author gets a type 1 notice. The quoted author gets a type 2 notice only when
        // they are not also the thread author, so nobody is notified twice for one reply.
        notice(t.getIntValue("uid"), r.uid(), 1, id, content, t);
        if (quote != null && quote.getIntValue("uid") != t.getIntValue("uid")) notice(quote.getIntValue("uid"), r.uid(), 2, id, content, t);
        // Awards 1 point while st.filterToday for this user and reason is below 5.
        if (st.filterToday(r.uid(), "回复主题") < 5) r.events.add(st.points(r.me, 1, "回复主题"));
        return data("reply_id", id, "floor", floor);
    }

    JSONObject remark(Req r) {
        JSONObject t = thread(r);
        // A remark must target a reply of the same thread; its notice (type 3) carries the reply's
        // id, not the remark's.
        JSONObject x = st.reply(r.i("reply_id", -1));
        need(x != null && x.getIntValue("thread_id") == t.getIntValue("thread_id"), 4002);
        String content = r.s("content").trim();
        need(!content.isEmpty(), 4002);
        int id = st.newId();
        st.remarks.add(data("remark_id", id, "thread_id", t.getIntValue("thread_id"), "reply_id", x.getIntValue("reply_id"),
                "uid", r.uid(), "content", content, "time", Store.stamp()));
        notice(x.getIntValue("uid"), r.uid(), 3, x.getIntValue("reply_id"), content, t);
        return data("remark_id", id);
    }

    /** A forum notice for a user about someone else's reply or comment. */
    void notice(int to, int from, int type, int objectId, String content, JSONObject t) {
        // Acting on one's own thread or reply creates no notice.
        if (to == from) return;
        st.notices.add(data("id", st.newId(), "uid", to, "from", from, "type", type, "object_id", objectId,
                "content", content, "thread_id", t.getIntValue("thread_id"), "time", Store.stamp(), "read", false));
    }

    JSONObject likeThread(Req r) {
        JSONObject t = thread(r);
        int tid = t.getIntValue("thread_id");
        // Likes go one way: a second like fails with 10017, and no path removes one.
        need(!Store.has(r.me, "liked_threads", tid), 10017);
        Store.toggle(r.me, "liked_threads", tid, true);
        t.put("good_num", t.getIntValue("good_num") + 1);
        return data("good_num", t.getIntValue("good_num"));
    }

    JSONObject likeReply(Req r) {
        JSONObject x = st.reply(r.i("reply_id", -1));
        need(x != null, 4002);
        int rid = x.getIntValue("reply_id");
        need(!Store.has(r.me, "liked_replies", rid), 10017);
        Store.toggle(r.me, "liked_replies", rid, true);
        x.put("good_num", x.getIntValue("good_num") + 1);
        return data("good_num", x.getIntValue("good_num"));
    }

    /** Deleting one's own thread costs 50 points, as the app's confirmation says. */
    JSONObject delete(Req r) {
        JSONObject t = thread(r);
        // Only the author may delete (10138), and only while holding at least 50 points (10119),
        // so the deduction cannot take the balance below zero.
        need(t.getIntValue("uid") == r.uid(), 10138);
        need(r.me.getIntValue("point") >= 50, 10119);
        // Deletion only sets is_delete, which hides the thread from forumThreads and from vote
        // lookup; its replies stay in the store.
        t.put("is_delete", true);
        r.events.add(st.points(r.me, -50, "删除主题"));
        return data();
    }

    JSONObject voteView(JSONObject t, JSONObject me) {
        JSONObject v = t.getJSONObject("vote");
        // mine is the current user's list of chosen answer ids, kept under their uid as a string;
        // null means a guest or a user who has not voted.
        JSONArray mine = me == null ? null : v.getJSONObject("voters").getJSONArray(me.getString("uid"));
        JSONArray answers = new JSONArray();
        int total = 0;
        for (Object o : v.getJSONArray("answers")) {
            JSONObject a = (JSONObject) o;
            total += a.getIntValue("vote_num");
            // choose_status is 2 for an answer this user chose and 1 otherwise; vote_num totals
            // the counts of all answers.
            boolean chosen = mine != null && mine.contains(a.getIntValue("vote_answer_id"));
            answers.add(data("vote_answer_id", a.getIntValue("vote_answer_id"), "answer", a.getString("answer"),
                    "vote_num", a.getIntValue("vote_num"), "choose_status", chosen ? 2 : 1));
        }
        // The vote window is set by offsets from st.startTime. With startTime 1000, starts_in 0
        // and ends_in 500, now() 1200 gives status 1 (open), 900 gives 2 (not started) and 1600
        // gives 3 (ended).
        long start = st.startTime + v.getLongValue("starts_in"), end = st.startTime + v.getLongValue("ends_in");
        return data("vote_topic_id", v.getIntValue("vote_topic_id"), "thread_id", t.getIntValue("thread_id"),
                "starttime", Store.date(start), "endtime", Store.date(end), "title", v.getString("title"),
                "type", v.getIntValue("type"), "max_choose_num", v.getIntValue("max_choose_num"),
                "min_choose_num", v.getIntValue("min_choose_num"), "vote_num", total, "vote_answer", answers,
                "vote_status", mine == null ? 1 : 2, "vote_active_status", now() < start ? 2 : now() > end ? 3 : 1);
    }

    JSONObject vote(Req r) {
        int vid = r.i("vote_topic_id", -1);
        JSONObject t = Store.find(st.threads, x -> x.getJSONObject("vote") != null
                && x.getJSONObject("vote").getIntValue("vote_topic_id") == vid && !x.getBooleanValue("is_delete"));
        need(t != null, 10140);
        JSONObject v = t.getJSONObject("vote"), view = voteView(t, r.me);
        // The checks run in a fixed order: not started (10141), ended (10142), then already voted
        // (10139).
        need(view.getIntValue("vote_active_status") != 2, 10141);
        need(view.getIntValue("vote_active_status") != 3, 10142);
        need(view.getIntValue("vote_status") == 1, 10139);
        List<Integer> picks;
        try {
            // An answer string that Routes.ids cannot parse is reported as 4002 rather than
            // surfacing the exception.
            picks = Routes.ids(r.s("answer"));
        } catch (RuntimeException e) {
            throw fail(4002);
        }
        // Type 1 is single choice, needing exactly one pick; other types need between max(1,
        // min_choose_num) and max_choose_num picks. For example, min 0 and max 3 allow 1 to 3
        // picks.
        int min = v.getIntValue("type") == 1 ? 1 : Math.max(1, v.getIntValue("min_choose_num"));
        int max = v.getIntValue("type") == 1 ? 1 : v.getIntValue("max_choose_num");
        need(picks.size() >= min && picks.size() <= max && picks.stream().distinct().count() == picks.size(), 10143);
        List<JSONObject> chosen = new ArrayList<>();
        // Every picked id is resolved before any count changes, so one unknown id (10143) leaves
        // all counts untouched.
        for (int id : picks) {
            JSONObject a = Store.find(Store.list(v.getJSONArray("answers")), x -> x.getIntValue("vote_answer_id") == id);
            need(a != null, 10143);
            chosen.add(a);
        }
        for (JSONObject a : chosen) a.put("vote_num", a.getIntValue("vote_num") + 1);
        // Recording the picks under the uid is what later marks the user as having voted.
        v.getJSONObject("voters").put(r.me.getString("uid"), new JSONArray(new ArrayList<>(picks)));
        return data("voteInfo", voteView(t, r.me));
    }

    // ---- system notices and feedback ----

    JSONObject sysNotices(Req r) {
        // The notice list is built before sys_read is stamped, and the stamp is set on every page
        // request, not only the first.
        JSONObject d = data("notices", r.page(sorted(st.sysNotices, newest("time")), n -> data("id", n.getIntValue("id"),
                "cover_img", n.getString("cover_img"), "title", n.getString("title"), "sub_title", n.getString("sub_title"),
                "click", n.get("click"), "time", Store.date(n.getLongValue("time")))));
        r.me.put("sys_read", Store.stamp());
        return d;
    }

    JSONObject feedbackSimple(JSONObject f) {
        // mobile falls back to game_account when the record has no mobile key.
        return data("id", f.getIntValue("id"), "service_area", f.getString("service_area"), "nickname", f.getString("nickname"),
                "feedback_title", f.getString("feedback_title"),
                "mobile", f.getString(f.containsKey("mobile") ? "mobile" : "game_account"), "qq", f.getString("qq"),
                "status", f.getIntValue("status"), "create_time", Store.date(f.getLongValue("time")));
    }

    JSONObject feedbackList(Req r) {
        int type = r.i("type", -1);
        // type defaults to -1, which lists all of the user's own feedback; any other value keeps
        // only that type.
        return data("feedbackNews", r.page(sorted(filter(st.feedback, f -> f.getIntValue("uid") == r.uid()
                && (type < 0 || f.getIntValue("type") == type)), newest("time")), this::feedbackSimple));
    }

    JSONObject feedbackInfo(Req r) {
        int id = r.i("feedback_id", -1);
        // Feedback is found only when both its id and its owner match, so another user's id fails
        // with 4002.
        JSONObject f = Routes.findOr(st.feedback, x -> x.getIntValue("id") == id && x.getIntValue("uid") == r.uid(), 4002);
        Object imgs = f.get("feedback_img");
        // A string feedback_img becomes a JSON array when it starts with "[", and an empty array
        // otherwise.
        if (imgs instanceof String) imgs = ((String) imgs).startsWith("[") ? JSON.parseArray((String) imgs) : new JSONArray();
        return data("myFeedbackInfo", feedbackSimple(f).fluentPut("type", f.getIntValue("type")).fluentPut("subtype", f.getIntValue("subtype"))
                .fluentPut("feedback_describe", f.getString("feedback_describe"))
                .fluentPut("feedback_img", imgs == null ? new JSONArray() : imgs)
                .fluentPut("feedback_official_reply", String.valueOf(f.getOrDefault("feedback_official_reply", "")))
                .fluentPut("modify_time", Store.date(f.getLongValue(f.containsKey("modified") ? "modified" : "time"))));
    }

    /** Keeps every field as sent; the images come as a JSON array in a string. */
    JSONObject feedbackPublish(Req r) {
        // type is the only required field.
        need(!r.s("type").isEmpty(), 4002);
        JSONObject f = data("id", st.newId(), "uid", r.uid(), "status", 0, "time", Store.stamp());
        for (String k : new String[]{"type", "subtype", "feedback_title", "feedback_describe", "service_area", "game_account",
                "nickname", "qq", "occurrence_time", "mobile"}) {
            // Only the keys the request actually sent are copied, each stored as a string.
            if (r.p.containsKey(k)) f.put(k, r.s(k));
        }
        String imgs = r.s("feedback_img");
        // An image string not starting with "[" is stored as an empty array.
        f.put("feedback_img", imgs.startsWith("[") ? JSON.parseArray(imgs) : new JSONArray());
        st.feedback.add(f);
        return data("feedback_id", f.getIntValue("id"));
    }
}
