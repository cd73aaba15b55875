/*
 * Builds absolute endpoint URLs for the forum's HTTP API by appending fixed paths to a
 * per-instance base URL. The base is chosen once, in the constructor. If the static debug flag is
 * off, it is the api host; if the flag is on, the debug mode stored in AppPrefs picks the host.
 * Because the choice happens at construction, setDebugEnabled only affects instances created after
 * it is called, and existing instances keep their host. The same static flag also drives DebugLog
 * and is read by H5Urls. Every getter only concatenates strings; none of them touches the network
 * or validates anything.
 */
package app.api;

import android.content.Context;

import app.util.AppPrefs;
import app.util.DebugLog;

public class ApiUrls {

    /**
     * H5Urls reads this too, so one flag switches both the API and H5 hosts, but only for objects
     * constructed after it changes.
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Copies the value into DebugLog's static field so that logging and host selection switch
     * together. ApiUrls instances that already exist keep the base they picked.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        ApiUrls.debugEnabled = debugEnabled;
        DebugLog.debugEnabled = debugEnabled;
    }

    /**
     * Starts false, so until setDebugEnabled(true) is called, every instance resolves to the api
     * host.
     */
    private static boolean debugEnabled = false;

    /**
     * Picks baseUrl from the static flag and, when the flag is set, from the debug mode read
     * through the given context.
     */
    public ApiUrls(Context context) {

        if (debugEnabled) {
            // The stored debug mode selects the server environment
            switch (AppPrefs.getDebugMode(context)) {
                // Mode 0 gives the api host here, whereas H5Urls maps mode 0 to a separate devh5
                // host.
                case 0:
                    baseUrl = "http://api.sns.forum.example";
                    break;
                // Only modes 1 and 2 move requests off the api host, to qaapi and preapi.
                case 1:
                    baseUrl = "http://qaapi.sns.forum.example";
                    break;
                case 2:
                    baseUrl = "http://preapi.sns.forum.example";
                    break;
                // Mode 3 and the default branch repeat the api host, so an out-of-range stored
                // mode falls back to it instead of failing.
                case 3:
                    baseUrl = "http://api.sns.forum.example";
                    break;
                default:
                    baseUrl = "http://api.sns.forum.example";
                    break;
            }
        } else {
            // With the flag off, the stored debug mode is never read.
            baseUrl = "http://api.sns.forum.example";
        }
    }

    /**
     * Java runs this initializer before the constructor body even though it is declared below the
     * constructor. Every constructor branch then assigns baseUrl, so this value is always
     * overwritten. It has no trailing slash, which is why each path below starts with "/".
     */
    private String baseUrl = "http://api.sns.forum.example";

    public String guildAuditHandleUrl() {
        return baseUrl + "/guild/audit/handle";
    }

    public String userHonorLabelUrl() {
        return baseUrl + "/user/user-account/honorLabel";
    }

    /**
     * The audit variants (handle, more, searchJoiner, searchJoinerMore) each append one segment to
     * the /guild/audit path that guildAuditUrl returns on its own.
     */
    public String guildAuditMoreUrl() {
        return baseUrl + "/guild/audit/more";
    }

    public String userUseHonorUrl() {
        return baseUrl + "/user/user-account/useHonor";
    }

    public String guildAuditSearchJoinerUrl() {
        return baseUrl + "/guild/audit/searchJoiner";
    }

    public String userActiveCenterUrl() {
        return baseUrl + "/user/active-center";
    }

    public String guildAuditSearchJoinerMoreUrl() {
        return baseUrl + "/guild/audit/searchJoinerMore";
    }

    public String userFavoriteUrl() {
        return baseUrl + "/user/favorite";
    }

    public String guildForumUrl() {
        return baseUrl + "/guild/forum";
    }

    public String userFavoriteMoreUrl() {
        return baseUrl + "/user/favorite/more";
    }

    public String guildForumMoreUrl() {
        return baseUrl + "/guild/forum/more";
    }

    public String userFriendHandleUrl() {
        return baseUrl + "/user/friend/handle";
    }

    /**
     * The guild actions for editing the description or internal news, exit, disband, info, join,
     * out, rank and sign all extend this /guild/guild path rather than /guild.
     */
    public String guildGuildUrl() {
        return baseUrl + "/guild/guild";
    }

    public String userFriendListUrl() {
        return baseUrl + "/user/friend/list";
    }

    public String guildEditDescriptionUrl() {
        return baseUrl + "/guild/guild/editDescription";
    }

    public String userFriendMoreUrl() {
        return baseUrl + "/user/friend/more";
    }

    public String guildEditInternalNewsUrl() {
        return baseUrl + "/guild/guild/editInternalNews";
    }

    public String userAccountInfoUrl() {
        return baseUrl + "/user/user-account/info";
    }

    public String guildExitUrl() {
        return baseUrl + "/guild/guild/exit";
    }

    /**
     * The exchange and gift-list paths extend the /user/active-center path returned by
     * userActiveCenterUrl.
     */
    public String userExchangeGiftUrl() {
        return baseUrl + "/user/active-center/exchangeGift";
    }

    public String guildDisbandUrl() {
        return baseUrl + "/guild/guild/gdisband";
    }

    public String userMyGiftInfoUrl() {
        return baseUrl + "/user/active-center/myGiftInfo";
    }

    public String guildInfoUrl() {
        return baseUrl + "/guild/guild/info";
    }

    public String userMailBlacklistHandleUrl() {
        return baseUrl + "/user/mail-blacklist/handle";
    }

    public String guildJoinUrl() {
        return baseUrl + "/guild/guild/join";
    }

    public String userMailBlacklistListUrl() {
        return baseUrl + "/user/mail-blacklist/list";
    }

    public String guildOutUrl() {
        return baseUrl + "/guild/guild/out";
    }

    public String userMailBlacklistMoreUrl() {
        return baseUrl + "/user/mail-blacklist/more";
    }

    public String guildRankUrl() {
        return baseUrl + "/guild/guild/rank";
    }

    public String userMyGiftListUrl() {
        return baseUrl + "/user/active-center/myGiftList";
    }

    public String guildSignUrl() {
        return baseUrl + "/guild/guild/sign";
    }

    public String userMyGiftListMoreUrl() {
        return baseUrl + "/user/active-center/myGiftListMore";
    }

    public String guildLvGiftUrl() {
        return baseUrl + "/guild/lv-gift";
    }

    public String userNoticeUrl() {
        return baseUrl + "/user/notice";
    }

    public String guildExchangeLvGiftUrl() {
        return baseUrl + "/guild/lv-gift/exchangeLvGift";
    }

    public String userNoticeMoreUrl() {
        return baseUrl + "/user/notice/more";
    }

    public String guildMainUrl() {
        return baseUrl + "/guild/main";
    }

    public String userPointLogUrl() {
        return baseUrl + "/user/point-log";
    }

    public String guildMemberUrl() {
        return baseUrl + "/guild/member";
    }

    public String userPointLogMoreUrl() {
        return baseUrl + "/user/point-log/more";
    }

    public String guildMemberMoreUrl() {
        return baseUrl + "/guild/member/more";
    }

    public String userSdkLoginUrl() {
        return baseUrl + "/user/sdk-login/new";
    }

    public String guildMemberRegradeUrl() {
        return baseUrl + "/guild/member/regrade";
    }

    public String userSearchUrl() {
        return baseUrl + "/user/search";
    }

    public String guildSearchMemberUrl() {
        return baseUrl + "/guild/member/searchMember";
    }

    public String userSearchMoreUrl() {
        return baseUrl + "/user/search/more";
    }

    public String guildSearchMemberMoreUrl() {
        return baseUrl + "/guild/member/searchMemberMore";
    }

    public String userSetBaseinfoUrl() {
        return baseUrl + "/user/user-account/setBaseinfo";
    }

    /**
     * The prosperity and shop endpoints are grouped under /guild/pros, even though their getter
     * names do not mention pros.
     */
    public String guildProsperityUrl() {
        return baseUrl + "/guild/pros/prosperity";
    }

    public String userShareHandleUrl() {
        return baseUrl + "/user/share/handle";
    }

    public String guildProsperityMoreUrl() {
        return baseUrl + "/guild/pros/prosperityMore";
    }

    public String userSignDoUrl() {
        return baseUrl + "/user/sign/do";
    }

    public String sketchGroupMoreUrl() {
        return baseUrl + "/api/sketch-group/more";
    }

    public String guildShopUrl() {
        return baseUrl + "/guild/pros/shop";
    }

    public String userSignInfoUrl() {
        return baseUrl + "/user/sign/info";
    }

    public String sketchGroupShowUrl() {
        return baseUrl + "/api/sketch-group/show";
    }

    public String guildShopExchangeListUrl() {
        return baseUrl + "/guild/pros/shopExchangeList";
    }

    public String userThreadUrl() {
        return baseUrl + "/user/thread";
    }

    public String forumBuffetAreaUrl() {
        return baseUrl + "/forum/buffet-area";
    }

    public String guildShopExchangeListMoreUrl() {
        return baseUrl + "/guild/pros/shopExchangeListMore";
    }

    public String userThreadMoreUrl() {
        return baseUrl + "/user/thread/more";
    }

    public String forumBuffetAreaMoreUrl() {
        return baseUrl + "/forum/buffet-area/more";
    }

    public String guildSearchUrl() {
        return baseUrl + "/guild/search";
    }

    public String userTiroUrl() {
        return baseUrl + "/user/tiro";
    }

    public String forumRaidersStationUrl() {
        return baseUrl + "/forum/raiders-station";
    }

    public String guildSearchMoreUrl() {
        return baseUrl + "/guild/search/more";
    }

    public String userTiroTaskUrl() {
        return baseUrl + "/user/tiro/task";
    }

    public String forumRaidersStationMoreUrl() {
        return baseUrl + "/forum/raiders-station/more";
    }

    public String guildThreadPublishUrl() {
        return baseUrl + "/guild/thread/publish";
    }

    /**
     * Like every getter, this only builds the address; requesting or holding the token is left to
     * the caller.
     */
    public String userStsTokenUrl() {
        return baseUrl + "/user/sts/getToken";
    }

    public String forumReplyGoodUrl() {
        return baseUrl + "/forum/reply/good";
    }

    /**
     * mainUrl is the bare /main path. mainForumUrl, mainBoutiqueUrl and their More variants extend
     * it, with boutique nested under /main/forum.
     */
    public String mainUrl() {
        return baseUrl + "/main";
    }

    public String userPersonalDataUrl() {
        return baseUrl + "/user/user-account/personalData";
    }

    public String forumReportUrl() {
        return baseUrl + "/forum/report";
    }

    public String mainForumUrl() {
        return baseUrl + "/main/forum";
    }

    public String userSetNicknameUrl() {
        return baseUrl + "/user/user-account/setNickname";
    }

    public String forumSearchUrl() {
        return baseUrl + "/forum/search";
    }

    public String mainBoutiqueUrl() {
        return baseUrl + "/main/forum/boutique";
    }

    public String forumSearchMoreUrl() {
        return baseUrl + "/forum/search/more";
    }

    public String mainBoutiqueMoreUrl() {
        return baseUrl + "/main/forum/boutiqueMore";
    }

    public String forumGuildActiveUrl() {
        return baseUrl + "/forum/guild-active";
    }

    public String mainForumMoreUrl() {
        return baseUrl + "/main/forum/more";
    }

    public String forumGuildActiveMoreUrl() {
        return baseUrl + "/forum/guild-active/more";
    }

    /**
     * The config, feedback, mail and notice endpoints share the /system prefix, and checkUpdate
     * extends /system/config.
     */
    public String systemConfigUrl() {
        return baseUrl + "/system/config";
    }

    public String forumThreadDeleteUrl() {
        return baseUrl + "/forum/thread/delete";
    }

    public String systemCheckUpdateUrl() {
        return baseUrl + "/system/config/checkUpdate";
    }

    public String forumThreadFavoriteUrl() {
        return baseUrl + "/forum/thread/favorite";
    }

    public String systemFeedbackPublishUrl() {
        return baseUrl + "/system/feedback/publish";
    }

    public String forumThreadGoodUrl() {
        return baseUrl + "/forum/thread/good";
    }

    public String systemFeedbackInfoUrl() {
        return baseUrl + "/system/feedback/info";
    }

    public String forumThreadPublishUrl() {
        return baseUrl + "/forum/thread/publish";
    }

    public String systemFeedbackUrl() {
        return baseUrl + "/system/feedback";
    }

    public String forumRemarkPublishUrl() {
        return baseUrl + "/forum/remark/publish";
    }

    public String systemFeedbackMoreUrl() {
        return baseUrl + "/system/feedback/more";
    }

    public String forumReplyMoreUrl() {
        return baseUrl + "/forum/reply/more";
    }

    /**
     * Mail navigation has separate next and prev endpoints alongside list, more, del and send, all
     * under /system/mail.
     */
    public String systemMailUrl() {
        return baseUrl + "/system/mail";
    }

    public String forumReplyPublishUrl() {
        return baseUrl + "/forum/reply/publish";
    }

    public String systemMailDelUrl() {
        return baseUrl + "/system/mail/del";
    }

    public String forumThreadShowUrl() {
        return baseUrl + "/forum/thread/show";
    }

    public String systemMailListUrl() {
        return baseUrl + "/system/mail/list";
    }

    public String forumVotePublishUrl() {
        return baseUrl + "/forum/vote/publish";
    }

    public String systemMailMoreUrl() {
        return baseUrl + "/system/mail/more";
    }

    /**
     * The application paths edit, info and progress extend the /guild/apply path returned here.
     */
    public String guildApplyUrl() {
        return baseUrl + "/guild/apply";
    }

    public String systemMailNextUrl() {
        return baseUrl + "/system/mail/next";
    }

    public String guildApplyEditUrl() {
        return baseUrl + "/guild/apply/edit";
    }

    public String systemMailPrevUrl() {
        return baseUrl + "/system/mail/prev";
    }

    public String guildApplyInfoUrl() {
        return baseUrl + "/guild/apply/info";
    }

    public String systemMailSendUrl() {
        return baseUrl + "/system/mail/send";
    }

    public String guildApplyProgressUrl() {
        return baseUrl + "/guild/apply/progress";
    }

    public String systemNoticeUrl() {
        return baseUrl + "/system/notice";
    }

    public String guildAuditUrl() {
        return baseUrl + "/guild/audit";
    }

    /**
     * A new endpoint is added as another getter of this form. The path must start with "/" because
     * baseUrl carries no trailing slash.
     */
    public String systemNoticeMoreUrl() {
        return baseUrl + "/system/notice/more";
    }
}
