/*
 * Converts fastjson JSONObject responses into forum entity objects: users, honors, votes,
 * feedback, notices, threads, replies, remarks, topics, share settings and the splash image URL.
 * Every method is static and keeps no state, so the methods can be called in any order. Composite
 * parsers delegate to the small ones: author objects go through parseUserInfoSimple, which calls
 * parseUserHonor, and quoted replies, remarks, thumbnails and subtypes have their own helpers.
 * Paged results are wrapped in ObjectList with the item list, a hasMore flag and a start cursor.
 * Missing scalar keys become 0, false or null through fastjson's value getters, but many nested
 * objects and arrays are dereferenced without a null check and so must be present.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.BlockSetting;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.FeedbackInfo;
import com.ixtania.founqforum.entity.GuildSimple;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Remark;
import com.ixtania.founqforum.entity.Reply;
import com.ixtania.founqforum.entity.ReplyFull;
import com.ixtania.founqforum.entity.ReplySimple;
import com.ixtania.founqforum.entity.ShareConfig;
import com.ixtania.founqforum.entity.ShareInfo;
import com.ixtania.founqforum.entity.SubType;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.ThreadMiddle;
import com.ixtania.founqforum.entity.ThreadPost;
import com.ixtania.founqforum.entity.ThreadSimple;
import com.ixtania.founqforum.entity.ThreadTopic;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserHonor;
import com.ixtania.founqforum.entity.UserInfoFull;
import com.ixtania.founqforum.entity.UserInfoSimple;
import com.ixtania.founqforum.entity.UserLevel;
import com.ixtania.founqforum.entity.VoteInfo;
import com.ixtania.founqforum.entity.VoteOption;

import java.util.ArrayList;
import java.util.List;

/**
 * json数据分析类
 */

public class ForumJsonParser {

    /**
     * 解析单个简略用户信息
     * @param object json数据
     * @return 用户简略信息
     */
    public static UserInfoSimple parseUserInfoSimple(JSONObject object) {
        // Missing int keys give 0 and missing string keys give null here, but "level" must be an
        // object, because its fields are read without a null check.
        int uid = object.getIntValue("uid");
        String nickname = object.getString("nickname");
        int badge = object.getIntValue("badge");
        JSONObject lvlObject = object.getJSONObject("level");
        int lvlLevel = lvlObject.getIntValue("level");
        String lvlTag = lvlObject.getString("tag");
        UserLevel userLevel = new UserLevel(lvlLevel, lvlTag);
        String user_img = object.getString("user_img");

        // The honor is read from this same object's "honor_label_used" entry. Every author object
        // passed in by the reply, remark and thread parsers therefore needs that entry too.
        UserHonor userHonor = parseUserHonor(object);
        UserInfoSimple userInfoSimple = new UserInfoSimple(uid, nickname, badge, userLevel, user_img, userHonor);
        return userInfoSimple;
    }

    /**
     * Builds the vote attached to a post from its "voteInfo" entry. Returns null unless that entry
     * is a JSON object, so an absent key, a JSON null or an array all mean "no vote". When the
     * entry is an object, it must also carry a "vote_answer" array for the options.
     */
    public static VoteInfo parseVoteInfo(JSONObject object) {
        VoteInfo voteInfo = null;
        Object obj = object.get("voteInfo");
        if (obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject)obj;
            int vote_topic_id = jsonObject.getIntValue("vote_topic_id");
            int thread_id = jsonObject.getIntValue("thread_id");
            String starttime = jsonObject.getString("starttime");
            String endtime = jsonObject.getString("endtime");
            String title = jsonObject.getString("title");
            int type = jsonObject.getIntValue("type");
            int max_choose_num = jsonObject.getIntValue("max_choose_num");
            int min_choose_num = jsonObject.getIntValue("min_choose_num");
            int vote_num = jsonObject.getIntValue("vote_num");

            // Options keep the order of the server's "vote_answer" array. See parseVoteOptions for
            // the per-option fields.
            List<VoteOption> voteOptionList = parseVoteOptions(jsonObject);

            int vote_status = jsonObject.getIntValue("vote_status");
            int vote_active_status = jsonObject.getIntValue("vote_active_status");
            // Arguments are positional and thread_id comes before vote_topic_id, the reverse of
            // the order they are read above. Keep that order when editing.
            voteInfo = new VoteInfo(thread_id, vote_topic_id, starttime, endtime, title, type, max_choose_num, min_choose_num,
                    vote_num, voteOptionList, vote_status, vote_active_status);

        }
        return voteInfo;
    }

    /**
     * Turns each element of "vote_answer" into a VoteOption in array order. An empty array gives
     * an empty list. An absent key leaves jsonArray null, so size() fails; parseVoteInfo reaches
     * this method only with an object it has already checked.
     */
    private static List<VoteOption> parseVoteOptions(JSONObject jsonObject) {
        List<VoteOption> lists = new ArrayList<VoteOption>();
        JSONArray jsonArray = jsonObject.getJSONArray("vote_answer");
        for (int i = 0; i < jsonArray.size(); i ++) {
            JSONObject aObject = jsonArray.getJSONObject(i);
            int vote_answer_id = aObject.getIntValue("vote_answer_id");
            String answer = aObject.getString("answer");
            int vote_num = aObject.getIntValue("vote_num");
            int choose_status = aObject.getIntValue("choose_status");
            // The constructor takes vote_num before answer, unlike the read order above.
            VoteOption option = new VoteOption(vote_answer_id, vote_num, answer, choose_status);
            lists.add(option);
        }
        return lists;
    }

    /**
     * 解析所有头衔
     * @param object json数据
     * @return 用户头衔
     */
    public static ArrayList<UserHonor> parseAllUserHonors(JSONObject object) {
        ArrayList<UserHonor> userHonorList = new ArrayList<>();

        // "all_honor" must be present because size() is called directly; an empty array yields an
        // empty list. Each honor's text comes from the JSON key "honor_description".
        JSONArray jsonArray = object.getJSONArray("all_honor");
        for (int i = 0; i < jsonArray.size(); i ++) {
            JSONObject o = jsonArray.getJSONObject(i);
            int honor_id = o.getIntValue("honor_id");
            String honor_name = o.getString("honor_name");
            String honor_discription = o.getString("honor_description");
            String honor_icon = o.getString("honor_icon");

            UserHonor userHonor = new UserHonor(honor_id, honor_name, honor_discription, honor_icon);
            userHonorList.add(userHonor);
        }
        return userHonorList;
    }

    /**
     * 解析事件
     * @param object json数据
     * @return 事件
     */
    public static ArrayList<Event> parseEvents(JSONObject object) {
        ArrayList<Event> eventList = new ArrayList<>();
        JSONArray jsonArray = object.getJSONArray("event");
        // An absent or empty "event" array both produce the empty, mutable list created above, so
        // callers never receive null.
        if (jsonArray != null && jsonArray.size() != 0) {
            for (int i = 0; i < jsonArray.size(); i ++) {
                JSONObject o = jsonArray.getJSONObject(i);
                int event_type = o.getIntValue("event_type");
                String event_msg = o.getString("event_msg");
                Event event = new Event(event_type, event_msg);
                eventList.add(event);
            }
        }

        return eventList;
    }

    public static FeedbackInfo parseFeedbackInfo(JSONObject object) {
        // "myFeedbackInfo" must hold an object; every later field read depends on it.
        JSONObject jsonObject = object.getJSONObject("myFeedbackInfo");
        int id = jsonObject.getIntValue("id");
        int type = jsonObject.getIntValue("type");
        int subtype = jsonObject.getIntValue("subtype");
        String service_area = jsonObject.getString("service_area");
        String nickname = jsonObject.getString("nickname");
        String feedback_title = jsonObject.getString("feedback_title");
        String feedback_describe = jsonObject.getString("feedback_describe");
        JSONArray feedback_img_arry = jsonObject.getJSONArray("feedback_img");
        // The default is an empty list, so a missing or empty "feedback_img" still gives
        // FeedbackInfo a non-null image list.
        List<String> feedback_img = new ArrayList<>();

        if (feedback_img_arry != null && feedback_img_arry.size() > 0) {
            // Re-serializes the array and parses it back as List<String>. For example,
            // ["a.png","b.png"] becomes a two-element String list in the same order.
            feedback_img = JSON.parseArray(feedback_img_arry.toJSONString(), String.class);
        }
        String feedback_official_reply = jsonObject.getString("feedback_official_reply");
        int status = jsonObject.getIntValue("status");
        String create_time = jsonObject.getString("create_time");
        String modify_time = jsonObject.getString("modify_time");

        return new FeedbackInfo(id, type, subtype, service_area, nickname, feedback_title,
                feedback_describe, feedback_img, feedback_official_reply, status, create_time,
                modify_time);
    }

    /**
     * Reads the guild topics from "config.guild_thread_topic" with the same shape as
     * parseThreadTopics. "config" must exist and each topic needs a "block_setting" object.
     * "subtype" may be absent, because parseSubTypes then returns an empty list.
     */
    public static ArrayList<ThreadTopic> parseGuildThreadTopics(JSONObject object) {
        JSONObject config = object.getJSONObject("config");
        JSONArray jsonArray = config.getJSONArray("guild_thread_topic");
        ArrayList<ThreadTopic> topics = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() != 0) {
            for (int i = 0; i < jsonArray.size(); i ++) {
                JSONObject topicObj = jsonArray.getJSONObject(i);
                String type = topicObj.getString("type");
                int value = topicObj.getIntValue("value");
                String name = topicObj.getString("name");
                JSONObject blockSettingObj = topicObj.getJSONObject("block_setting");
                int needPerm = blockSettingObj.getIntValue("needPerm");
                BlockSetting blockSetting = new BlockSetting(needPerm);
                JSONArray subtypeArray = topicObj.getJSONArray("subtype");
                // Subtypes keep the server's order inside each topic.
                ArrayList<SubType> subTypes = parseSubTypes(subtypeArray);

                topics.add(new ThreadTopic(type, value, name, blockSetting, subTypes));
            }
        }
        return topics;
    }

    /**
     * 解析自己的头衔
     * @param object json数据
     * @return 自己的头衔
     */
    public static ArrayList<UserHonor> parseMyUserHonors(JSONObject object) {
        ArrayList<UserHonor> userHonorList = new ArrayList<>();

        // Same element shape as parseAllUserHonors, but reads "my_honor". The array must be
        // present.
        JSONArray jsonArray = object.getJSONArray("my_honor");
        for (int i = 0; i < jsonArray.size(); i ++) {
            JSONObject o = jsonArray.getJSONObject(i);
            int honor_id = o.getIntValue("honor_id");
            String honor_name = o.getString("honor_name");
            String honor_discription = o.getString("honor_description");
            String honor_icon = o.getString("honor_icon");

            UserHonor userHonor = new UserHonor(honor_id, honor_name, honor_discription, honor_icon);
            userHonorList.add(userHonor);
        }
        return userHonorList;
    }

    public static Notice parseNotice(JSONObject object) {
        // Only an object under "notice" yields counts. An absent key, or a value sent as a JSON
        // array, returns null, so callers must handle null.
        if (object.containsKey("notice") && !(object.get("notice") instanceof JSONArray) ) {
            JSONObject notice = object.getJSONObject("notice");
            // Missing counters inside the notice object default to 0.
            int sys_num = notice.getIntValue("sys_num");
            int forum_num = notice.getIntValue("forum_num");
            int mail_num = notice.getIntValue("mail_num");
            int gift_num = notice.getIntValue("gift_num");
            return new Notice(sys_num, forum_num, mail_num, gift_num);
        } else {
            return null;
        }
    }

    /**
     * Converts a remark array in order. The array must be non-null, and parseReplyFullPage checks
     * this before calling. Each element needs an "author" object with "level" and
     * "honor_label_used".
     */
    public static ArrayList<Remark> parseRemarks(JSONArray remarkList) {
        ArrayList<Remark> remarks = new ArrayList<>();
        for (int i = 0; i < remarkList.size(); i ++) {
            JSONObject obj = remarkList.getJSONObject(i);
            int remark_id = obj.getIntValue("remark_id");
            UserInfoSimple author = parseUserInfoSimple(obj.getJSONObject("author"));
            int thread_id = obj.getIntValue("thread_id");
            int reply_id = obj.getIntValue("reply_id");
            String content = obj.getString("content");
            // The raw time is read as a long, while format_time keeps the server's display string
            // unchanged.
            long time = obj.getLongValue("time");
            String format_time = obj.getString("format_time");
            remarks.add(new Remark(remark_id, author, content, thread_id, reply_id, time, format_time));
        }
        return remarks;
    }

    /**
     * 解析完整的回复列表的分页对象
     * @param object json数据
     * @return 回复分页对象
     */
    public static ObjectList<ReplyFull> parseReplyFullPage(JSONObject object) {

        // Both "replys" and its "list" array must exist; an empty list gives an empty page.
        JSONObject replysJsonObject = object.getJSONObject("replys");
        JSONArray replyJsonArray  = replysJsonObject.getJSONArray("list");
        ArrayList<ReplyFull> list = new ArrayList<>();
        for (int i = 0; i < replyJsonArray.size(); i ++) {
            JSONObject obj = replyJsonArray.getJSONObject(i);
            int reply_id = obj.getIntValue("reply_id");
            UserInfoSimple author = parseUserInfoSimple(obj.getJSONObject("author"));
            int thread_id = obj.getIntValue("thread_id");
            int floor = obj.getIntValue("floor");
            String content = obj.getString("content");
            int good_num = obj.getIntValue("good_num");
            long time = obj.getLongValue("time");
            String format_time = obj.getString("format_time");
            // getBooleanValue returns false for absent flags, so a reply without "is_good" or
            // "is_delete" counts as not liked and not deleted.
            boolean is_good = obj.getBooleanValue("is_good");
            boolean is_delete = obj.getBooleanValue("is_delete");

            // The quoted reply is optional: an absent "reply" object leaves r null instead of
            // failing.
            ReplySimple r = null;
            JSONObject rep = obj.getJSONObject("reply");
            if (rep != null) {
                r = parseReplySimple(rep);
            }
            JSONArray remarkList_arry = obj.getJSONArray("remarkList");
            // Starts from an empty list and parses only a non-empty array, so ReplyFull always
            // receives a non-null remark list.
            ArrayList<Remark> remarkList = new ArrayList<>();
            if(remarkList_arry != null && remarkList_arry.size() > 0){
                remarkList = parseRemarks(remarkList_arry);
            }

            ReplyFull reply = new ReplyFull(reply_id, author, thread_id, floor, content, r, remarkList, good_num, time, format_time, is_good, is_delete);

            list.add(reply);
        }
        boolean hasMore = replysJsonObject.getBooleanValue("hasMore");
        // Unlike the thread and user page parsers, this reads start whether or not hasMore is
        // true, so start is null whenever the key is absent.
        String start = replysJsonObject.getString("start");

        ObjectList<ReplyFull> pageList = new ObjectList<>(list, hasMore, start);
        return pageList;
    }

    /**
     * 解析热门回复列表
     * @param object json数据
     * @return 回复列表
     */
    public static ArrayList<Reply> parseHotReplies(JSONObject object) {
        // "hot_replys" must be present. Elements carry the same fields as in parseReplyFullPage,
        // minus remarks and the delete flag. The result is a plain list with no paging cursor.
        JSONArray jsonArray = object.getJSONArray("hot_replys");
        ArrayList<Reply> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i ++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            int reply_id = obj.getIntValue("reply_id");
            UserInfoSimple author = parseUserInfoSimple(obj.getJSONObject("author"));
            int thread_id = obj.getIntValue("thread_id");
            int floor = obj.getIntValue("floor");
            String content = obj.getString("content");
            int good_num = obj.getIntValue("good_num");
            long time = obj.getLongValue("time");
            String format_time = obj.getString("format_time");
            boolean is_good = obj.getBooleanValue("is_good");

            ReplySimple r = null;
            JSONObject rep = obj.getJSONObject("reply");
            if (rep != null) {
                r = parseReplySimple(rep);
            }


            Reply reply = new Reply(reply_id, author, thread_id, floor, content, r, good_num, time, format_time, is_good);
            list.add(reply);
        }
        return list;
    }

    /**
     * 解析简略回复
     * @param o 回复json对象
     * @return 简略回复
     */
    public static ReplySimple parseReplySimple(JSONObject o) {
        // Shared by both reply parsers for the quoted reply. The nested author needs "level" and
        // "honor_label_used" like any other author.
        int reply_id = o.getIntValue("reply_id");
        UserInfoSimple author = parseUserInfoSimple(o.getJSONObject("author"));
        String content = o.getString("content");
        long time = o.getLongValue("time");
        String format_time = o.getString("format_time");
        return new ReplySimple(reply_id, author, content, time, format_time);
    }

    /**
     * 解析分享配置
     * @param object json数据
     * @return 分享配置
     */
    public static ShareConfig parseShareConfig(JSONObject object) {
        // "config" must exist. A missing "share_config" inside it is tolerated by the check below.
        JSONObject config = object.getJSONObject("config");
        JSONObject shareConfig = config.getJSONObject("share_config");
        // A ShareConfig is always returned. When "share_config" is absent or {}, no setter runs
        // and the object keeps whatever its constructor sets.
        ShareConfig sc = new ShareConfig();
        if (shareConfig != null && !shareConfig.isEmpty()) {
            String title = shareConfig.getString("title");
            String description = shareConfig.getString("description");
            String url = shareConfig.getString("url");
            sc.setTitle(title);
            sc.setDescription(description);
            sc.setUrl(url);
        }

        return sc;
    }

    /**
     * 解析json，得到分享参数
     * @param object json数据
     */
    public static ShareInfo parseShareInfo(JSONObject object) {
        ShareInfo shareInfo = null;
        // Returns null when "shareInfo" is absent. Otherwise the four strings are read, and any
        // missing one becomes null.
        if (object.containsKey("shareInfo")) {
            JSONObject shareObj = object.getJSONObject("shareInfo");
            String title = shareObj.getString("title");
            String desc = shareObj.getString("desc");
            String link = shareObj.getString("link");
            String imgUrl = shareObj.getString("imgUrl");
            // The fifth constructor argument is always the empty string here.
            shareInfo = new ShareInfo(title, desc, link, imgUrl, "");
        }
        return shareInfo;
    }

    /**
     * 按屏幕密度等级选取启动图地址
     */
    public static String parseSplashScreenUrl(Context context, JSONObject object) {
        // Stays null unless a density level from 0 to 3 matches a key below; any other level
        // returns null without an error.
        String splash_url_x = null;
        try {
            JSONObject config = object.getJSONObject("config");
            JSONObject splash_screen = config.getJSONObject("splash_screen");
            // The cast requires the context to be an Activity. A ClassCastException, like a
            // missing "config" or "splash_screen", is caught below and gives a null URL.
            int dimen = ScreenUtils.getDensityLevel((Activity) context);
            // Each level picks one key in ascending size. For example, level 2 reads "xlarge", and
            // an absent key there returns null from getString.
            switch (dimen) {
            case 0:
                splash_url_x = splash_screen.getString("normal");
                break;
            case 1:
                splash_url_x = splash_screen.getString("large");
                break;
            case 2:
                splash_url_x = splash_screen.getString("xlarge");
                break;
            case 3:
                splash_url_x = splash_screen.getString("xxlarge");
                break;
            }

        } catch (Exception e) {
            // Every exception is swallowed after logging the stack trace, so callers only see
            // null.
            e.printStackTrace();
        }
        return splash_url_x;
    }
    /**
     * 解析子分区
     * @param o 子分区信息json对象
     * @return 子分区对象
     */
    public static SubType parseSubType(Object o){
        // Takes a plain Object so callers can pass the raw value of "subtype_info" unchecked. An
        // absent key, a JSON null or an array all give null instead of a SubType.
        SubType subType = null;
        if (o instanceof JSONObject) {
            JSONObject object = (JSONObject) o;
            int subtype = object.getIntValue("subtype");
            String title = object.getString("title");
            int attribute = object.getIntValue("attribute");
            subType = new SubType(subtype, title, attribute);
        }
        return subType;
    }

    /**
     * 解析帖子类别数组
     * @param jsonArray json数组对象
     * @return 新的数组
     */
    public static ArrayList<SubType> parseSubTypes(JSONArray jsonArray) {
        ArrayList<SubType> subTypes = new ArrayList<>();
        // A null or empty array yields an empty list. Every element must be an object, since its
        // fields are read without a check.
        if (jsonArray != null && jsonArray.size() != 0) {
            for (int i = 0; i < jsonArray.size(); i ++) {
                JSONObject o = jsonArray.getJSONObject(i);
                int subtype = o.getIntValue("subtype");
                String title = o.getString("title");
                int attribute = o.getIntValue("attribute");
                SubType subType = new SubType(subtype, title, attribute);
                subTypes.add(subType);
            }
        }
        return subTypes;
    }

    /**
     * 解析出完整信息的帖子分页对象
     * @param obj json对象
     * @return 分页对象
     */
    public static ObjectList<ThreadFull> parseThreadFullPage(JSONObject obj) {
        ArrayList<ThreadFull> threads = new ArrayList<>();
        // "threads" and its "list" must exist.
        JSONObject threadsJsonObject = obj.getJSONObject("threads");
        JSONArray jsonArray = threadsJsonObject.getJSONArray("list");
        for (int i = 0; i < jsonArray.size(); i ++) {
            JSONObject object = jsonArray.getJSONObject(i);
            int thread_id = object.getIntValue("thread_id");
            UserInfoSimple author = parseUserInfoSimple(object.getJSONObject("author"));
            // Blank thumbnail strings are dropped by parseThumbnails, so the list may be shorter
            // than the server's array.
            ArrayList<String> thumbip = parseThumbnails(object);
            boolean is_boutique = object.getBooleanValue("is_boutique");
            int block_type = object.getIntValue("block_type");
            String title = object.getString("title");
            int view_num = object.getIntValue("view_num");
            int reply_num = object.getIntValue("reply_num");
            int good_num = object.getIntValue("good_num");
            // Thread times are read as int here, while replies and remarks read time as a long.
            int time = object.getIntValue("time");
            String format_time = object.getString("format_time");
            ThreadFull threadFull = new ThreadFull(thread_id, author, thumbip, is_boutique, title, block_type, view_num, reply_num, good_num, time, format_time);
            threads.add(threadFull);
        }
        boolean hasMore = threadsJsonObject.getBooleanValue("hasMore");
        // When no further page exists, start is set to "" instead of the server's value. Callers
        // therefore get a non-null cursor on the last page, provided hasMore and start are sent
        // together.
        String start = hasMore ? threadsJsonObject.getString("start") : "";
        ObjectList<ThreadFull> pageList = new ObjectList<>(threads, hasMore, start);
        return pageList;
    }

    /**
     * Parses the same paged "threads.list" structure as parseThreadFullPage, but without
     * thumbnails or the boutique flag. The same presence requirements and empty-cursor rule apply.
     */
    public static ObjectList<ThreadMiddle> parseThreadMiddlePage(JSONObject obj) {
        ArrayList<ThreadMiddle> threads = new ArrayList<>();
        JSONObject threadsJsonObject = obj.getJSONObject("threads");
        JSONArray jsonArray = threadsJsonObject.getJSONArray("list");
        for (int i = 0; i < jsonArray.size(); i ++) {
            JSONObject object = jsonArray.getJSONObject(i);
            int thread_id = object.getIntValue("thread_id");
            UserInfoSimple author = parseUserInfoSimple(object.getJSONObject("author"));

            int block_type = object.getIntValue("block_type");
            String title = object.getString("title");
            int view_num = object.getIntValue("view_num");
            int reply_num = object.getIntValue("reply_num");
            int good_num = object.getIntValue("good_num");
            int time = object.getIntValue("time");
            String format_time = object.getString("format_time");
            ThreadMiddle threadMiddle = new ThreadMiddle(thread_id, author, title, block_type, view_num, reply_num, good_num, time, format_time);
            threads.add(threadMiddle);
        }
        boolean hasMore = threadsJsonObject.getBooleanValue("hasMore");
        // start is "" when hasMore is false, exactly as in parseThreadFullPage.
        String start = hasMore ? threadsJsonObject.getString("start") : "";
        ObjectList<ThreadMiddle> pageList = new ObjectList<>(threads, hasMore, start);
        return pageList;
    }

    /**
     * 解析详细的帖子内容
     * @param obj json对象
     * @return 详细帖子
     */
    public static ThreadPost parseThreadPost(JSONObject obj) {
        // "thread" must hold an object; absent booleans such as is_lock default to false.
        JSONObject threadJsonObject = obj.getJSONObject("thread");
        int thread_id = threadJsonObject.getIntValue("thread_id");
        UserInfoSimple author = parseUserInfoSimple(threadJsonObject.getJSONObject("author"));
        int block_type = threadJsonObject.getIntValue("block_type");
        String title = threadJsonObject.getString("title");
        String content = threadJsonObject.getString("content");
        int view_num = threadJsonObject.getIntValue("view_num");
        int reply_num = threadJsonObject.getIntValue("reply_num");
        int good_num = threadJsonObject.getIntValue("good_num");
        int time = threadJsonObject.getIntValue("time");
        String format_time = threadJsonObject.getString("format_time");
        boolean is_good = threadJsonObject.getBooleanValue("is_good");
        boolean is_favorite = threadJsonObject.getBooleanValue("is_favorite");
        boolean is_lock = threadJsonObject.getBooleanValue("is_lock");
        ThreadPost threadPost = new ThreadPost(thread_id, author, title, content, block_type, view_num, reply_num, good_num, time, format_time, is_good, is_favorite, is_lock);

        return threadPost;
    }

    /**
     * 解析简略的帖子数组
     * @param obj json对象
     * @param key key
     * @return 简略的帖子数组
     */
    public static ArrayList<ThreadSimple> parseThreadSimples(JSONObject obj, String key) {
        ArrayList<ThreadSimple> threadSimples = new ArrayList<>();
        // The caller chooses which array key to read, so one method serves several lists. An
        // absent or empty array gives an empty list.
        JSONArray jsonArray = obj.getJSONArray(key);
        if (jsonArray != null && jsonArray.size() != 0) {
            for (int i = 0; i < jsonArray.size(); i ++) {
                JSONObject object = jsonArray.getJSONObject(i);
                int thread_id = object.getIntValue("thread_id");
                String cover_img = object.getString("cover_img");
                int block_type = object.getIntValue("block_type");
                // "subtype_info" is optional per thread; when it isn't an object, parseSubType
                // yields a null subType.
                SubType subType = parseSubType(object.get("subtype_info"));
                String title = object.getString("title");
                int view_num = object.getIntValue("view_num");
                int reply_num = object.getIntValue("reply_num");
                int good_num = object.getIntValue("good_num");
                int time = object.getIntValue("time");
                String format_time = object.getString("format_time");
                ThreadSimple threadSimple = new ThreadSimple(thread_id, cover_img, title, block_type, subType, view_num, reply_num, good_num, time, format_time);
                threadSimples.add(threadSimple);
            }
        }
        return threadSimples;
    }

    /**
     * 解析前台子分区选择的json数据
     * @param obj json对象
     * @return 主分区数组，每个主分区带子分区数组
     */
    public static ArrayList<ThreadTopic> parseThreadTopics(JSONObject obj) {
        // Reads "config.thread_topic"; "config" must be present even though an absent topic array
        // is tolerated.
        JSONObject config = obj.getJSONObject("config");
        JSONArray jsonArray = config.getJSONArray("thread_topic");
        ArrayList<ThreadTopic> topics = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() != 0) {
            for (int i = 0; i < jsonArray.size(); i ++) {
                JSONObject topicObj = jsonArray.getJSONObject(i);
                String type = topicObj.getString("type");
                int value = topicObj.getIntValue("value");
                String name = topicObj.getString("name");
                // Every topic must carry a "block_setting" object; only needPerm is kept from it.
                JSONObject blockSettingObj = topicObj.getJSONObject("block_setting");
                int needPerm = blockSettingObj.getIntValue("needPerm");
                BlockSetting blockSetting = new BlockSetting(needPerm);
                JSONArray subtypeArray = topicObj.getJSONArray("subtype");
                ArrayList<SubType> subTypes = parseSubTypes(subtypeArray);

                topics.add(new ThreadTopic(type, value, name, blockSetting, subTypes));
            }
        }
        return topics;
    }

    /**
     * 获取帖子缩略图数组，跳过空字符串
     * @param threadJsonObject json对象
     * @return 缩略图数组
     */
    public static ArrayList<String> parseThumbnails(JSONObject threadJsonObject) {
        ArrayList<String> thumbip = new ArrayList<>();
        JSONArray jsonArray = threadJsonObject.getJSONArray("thumbnails");
        // The null check sits in the loop condition, so an absent "thumbnails" array gives an
        // empty list. For example, ["a.jpg","","b.jpg"] yields ["a.jpg","b.jpg"].
        for (int i = 0; jsonArray != null && i < jsonArray.size(); i ++ ) {
            if (jsonArray.getString(i).length() > 0) {
                thumbip.add(jsonArray.getString(i));
            }
        }
        return thumbip;
    }

    /**
     * 解析置顶帖子数组
     * @param obj json对象
     * @return 置顶帖子数组
     */
    public static ArrayList<ThreadSimple> parseTopThreads(JSONObject obj) {
        ArrayList<ThreadSimple> threadSimples = new ArrayList<>();
        // "tops" must be present; unlike parseThreadSimples, an absent key is not tolerated.
        JSONArray jsonArray = obj.getJSONArray("tops");
        // An empty array returns early with an empty list. The per-element fields match
        // parseThreadSimples.
        if (jsonArray.size() == 0) {
            return threadSimples;
        }
        for (int i = 0; i < jsonArray.size(); i ++) {
            JSONObject object = jsonArray.getJSONObject(i);
            int thread_id = object.getIntValue("thread_id");
            String cover_img = object.getString("cover_img");
            int block_type = object.getIntValue("block_type");
            SubType subType = parseSubType(object.get("subtype_info"));
            String title = object.getString("title");
            int view_num = object.getIntValue("view_num");
            int reply_num = object.getIntValue("reply_num");
            int good_num = object.getIntValue("good_num");
            int time = object.getIntValue("time");
            String format_time = object.getString("format_time");
            ThreadSimple threadSimple = new ThreadSimple(thread_id, cover_img, title, block_type, subType, view_num, reply_num, good_num, time, format_time);
            threadSimples.add(threadSimple);
        }
        return threadSimples;
    }

    /**
     * 解析用户头衔
     * @param object json数据
     * @return 用户头衔对象
     */
    public static UserHonor parseUserHonor(JSONObject object) {
        // "honor_label_used" must be an object. Missing fields inside it give an id of 0 and null
        // strings.
        JSONObject priJsonObject = object.getJSONObject("honor_label_used");
        int li_honor_id = priJsonObject.getIntValue("honor_id");
        String li_honor_name = priJsonObject.getString("honor_name");
        String li_honor_discription = priJsonObject.getString("honor_description");
        String li_honor_icon = priJsonObject.getString("honor_icon");

        UserHonor li_userHonor = new UserHonor(li_honor_id, li_honor_name, li_honor_discription, li_honor_icon);
        return li_userHonor;
    }

    /**
     * 解析完整的用户信息
     * @param object json数据
     * @return 完整用户信息对象
     */
    public static UserInfoFull parseUserInfoFull(JSONObject object) {
        // Reads the user fields directly from the given object, as in list elements, whereas
        // parseUser first unwraps "userinfo".
        int uid = object.getIntValue("uid");
        String token = object.getString("token");
        String nickname = object.getString("nickname");
        String platform_id = object.getString("platform_id");
        int badge = object.getIntValue("badge");
        String user_img = object.getString("user_img");
        int is_bind_mobile = object.getIntValue("is_bind_mobile");
        int sex = object.getIntValue("sex");
        String birthday = object.getString("birthday");
        String introduce = object.getString("introduce");
        int point = object.getIntValue("point");
        int acc_point = object.getIntValue("acc_point");
        int status = object.getIntValue("status");
        String register_time = object.getString("register_time");

        // "level" must be an object here, as in the simple user parser.
        JSONObject lvlJsonObject = object.getJSONObject("level");
        int lvllevel = lvlJsonObject.getIntValue("level");
        String lvltag = lvlJsonObject.getString("tag");
        UserLevel userLevel = new UserLevel(lvllevel, lvltag);

        int guild_id = object.getIntValue("guild_id");

        UserHonor li_userHonor = parseUserHonor(object);

        GuildSimple gs = null;
        // "guild_info" is read only when guild_id is nonzero and must then be present. With
        // guild_id 0, gs stays null.
        if (guild_id != 0) {
            JSONObject gJsonObject = object.getJSONObject("guild_info");
            int gid = gJsonObject.getIntValue("guild_id");
            String gName = gJsonObject.getString("guild_name");
            String logo = gJsonObject.getString("logo");
            int guild_level = gJsonObject.getIntValue("guild_level");
            gs = new GuildSimple(gid, gName, logo, guild_level);
        }


        // Arguments are positional and platform_id comes before token, the reverse of the order
        // they are read above.
        UserInfoFull user = new UserInfoFull(uid, platform_id, token, nickname, badge, user_img, is_bind_mobile, sex,
                birthday, introduce, point, acc_point, userLevel, status, register_time, guild_id, li_userHonor, gs);

        return user;
    }

    /**
     * 解析完整的用户信息分页对象
     * @param obj json对象
     * @param key key
     * @return 用戶信息分页对象
     */
    public static ObjectList<UserInfoFull> parseUserInfoFullPage(JSONObject obj, String key) {

        ArrayList<UserInfoFull> users = new ArrayList<>();
        // The caller chooses the key. That object and its "list" must exist.
        JSONObject usersJsonObject = obj.getJSONObject(key);
        JSONArray jsonArray = usersJsonObject.getJSONArray("list");
        for (int i = 0; i < jsonArray.size(); i ++) {
            JSONObject o = jsonArray.getJSONObject(i);
            // Each element is a full user record, so each needs "level" and "honor_label_used".
            UserInfoFull user = parseUserInfoFull(o);
            users.add(user);
        }
        boolean hasMore = usersJsonObject.getBooleanValue("hasMore");
        // start becomes "" when hasMore is false, matching the thread page parsers.
        String start = hasMore ? usersJsonObject.getString("start") : "";
        ObjectList<UserInfoFull> pageList = new ObjectList<>(users, hasMore, start);
        return pageList;
    }


    /**
     * 解析用户信息
     * @param object json数据
     * @return 完整用户信息对象
     */
    public static User parseUser(JSONObject object) {

        // A "userinfo" value sent as a JSON array returns null. Any other form must be an object
        // for the reads below to work.
        if (object.get("userinfo") instanceof JSONArray) {
            return null;
        } else {
            JSONObject userJsonObject = object.getJSONObject("userinfo");
            int uid = userJsonObject.getIntValue("uid");
            String token = userJsonObject.getString("token");
            String nickname = userJsonObject.getString("nickname");
            String platform_id = userJsonObject.getString("platform_id");
            String user_img = userJsonObject.getString("user_img");
            int badge = userJsonObject.getIntValue("badge");
            int is_bind_mobile = userJsonObject.getIntValue("is_bind_mobile");
            int sex = userJsonObject.getIntValue("sex");
            String birthday = userJsonObject.getString("birthday");
            String introduce = userJsonObject.getString("introduce");
            int point = userJsonObject.getIntValue("point");
            int acc_point = userJsonObject.getIntValue("acc_point");
            int status = userJsonObject.getIntValue("status");
            String register_time = userJsonObject.getString("register_time");

            JSONObject lvlJsonObject = userJsonObject.getJSONObject("level");
            int lvllevel = lvlJsonObject.getIntValue("level");
            String lvltag = lvlJsonObject.getString("tag");
            UserLevel userLevel = new UserLevel(lvllevel, lvltag);

            int guild_id = userJsonObject.getIntValue("guild_id");

            // The honor is taken from the inner "userinfo" object, not the outer response.
            UserHonor li_userHonor = parseUserHonor(userJsonObject);

            // Unlike parseUserInfoFull, only guild_id is kept; "guild_info" is never read here.
            User user = new User(uid, platform_id, token, nickname, badge, user_img, is_bind_mobile, sex,
                    birthday, introduce, point, acc_point, userLevel, status, register_time, guild_id, li_userHonor);

            return user;
        }
    }

}
