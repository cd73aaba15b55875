/*
 * Stores the logged-in user, two member-profile variants and a few app flags in separate
 * SharedPreferences files, and rebuilds entity objects from them. Every save goes through
 * EditorCommitter. It calls apply() when the Editor class has that method and falls back to
 * commit() otherwise. Load methods read the same keys back with defaults and return null when the
 * identifying value is absent. The user_* key names are reused in all three user files, and each
 * file keeps its own values. Some names serve as both a file name and the key inside that file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserHonor;
import com.ixtania.founqforum.entity.UserInfoMember;
import com.ixtania.founqforum.entity.UserInfoMemberMore;
import com.ixtania.founqforum.entity.UserLevel;

import app.api.AppInfo;
import app.text.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UserPrefs {
    // 用户信息
    private static String userInfoPrefsName = "userinfo";
    // 社团data的用户信息
    private static String memberPrefsName = "userinfo_member";
    /**
     * The file for UserInfoMemberMore, holding the shared user_* keys plus the three moreXxx keys.
     */
    private static String memberMorePrefsName = "userinfo_member_more";
    // 新功能亮点文件名
    private static String highLightPrefsName = "high_light";
    /**
     * Written by saveHighLightVersion and compared by isHighLightOutdated. Changing this string
     * makes the highlights count as outdated until they are saved again.
     */
    private static String appVersion = "v2.6.0";
    // 已记录的versionCode
    private static String versionCodeKey = "version_code";
    /**
     * Used both as a preferences file name and as a key inside it. The flag stored under it is the
     * key text itself.
     */
    private static String needCheckNotificationKey = "is_need_check_notification";
    // user
    private static String userUidKey = "user_uid";
    private static String userPlatformIdKey = "user_platformId";
    private static String userTokenKey = "user_token";
    private static String userNicknameKey = "user_nickname";
    private static String userBadgeKey = "user_badge";
    private static String userImgKey = "user_userImg";
    private static String userBindMobileKey = "user_isBindMobile";
    private static String userSexKey = "user_sex";
    private static String userBirthdayKey = "user_birthday";
    private static String userIntroduceKey = "user_introduce";
    private static String userPointKey = "user_point";
    private static String userAccPointKey = "user_accPoint";
    private static String userLevelKey = "user_level";
    private static String userTagKey = "user_tag";
    private static String userStatusKey = "user_status";
    private static String userRegisterTimeKey = "user_registerTime";
    private static String userGuildIdKey = "user_guildId";
    private static String userHonorIdKey = "user_honorID";
    private static String userHonorNameKey = "user_honorName";
    private static String userHonorDescriptionKey = "user_honorDescription";
    private static String userHonorImgUrlKey = "user_honorImgUrl";
    // member
    private static String memberHasGuildKey = "user_info_member_hasGuild";
    private static String memberGuildIdKey = "user_info_member_guildId";
    private static String memberLevelKey = "user_info_member_level";
    private static String memberProsperityKey = "user_info_member_prosperity";
    private static String memberSignNumKey = "user_info_member_signNum";
    // member more
    private static String moreHasGuildKey = "user_info_member_more_hasGuild";
    private static String moreHasJoinKey = "user_info_member_more_hasJoin";
    private static String moreJoinGuildKey = "user_info_member_more_joinGuild";


    // 通过反射调用SharedPreferences.Editor的apply方法，没有则调用commit()提交数据
    private static class EditorCommitter {

        /**
         * Looked up once when the class loads. A null value means the Editor class has no apply(),
         * so every write then uses commit().
         */
        private static final Method   applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // If method not found, use Commit instead.
            }
            return null;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                // apply() writes asynchronously. If reflective invocation throws one of the caught
                // exceptions, control falls through to the synchronous commit().
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {
            }
            editor.commit();
        }
    }

    // 加载user
    public static User loadUser(Context context) {
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(userInfoPrefsName, Context.MODE_PRIVATE);
        String token = pre.getString(userTokenKey, "");
        // A missing or empty token counts as no logged-in user and gives null. Any other absent
        // key falls back to its default.
        if (StringUtil.isEmpty(token)) {
            return null;
        }
        int uid = pre.getInt(userUidKey, 0);
        String platformId = pre.getString(userPlatformIdKey, "");
        String nickname = pre.getString(userNicknameKey, "");
        int badge = pre.getInt(userBadgeKey, 0);
        String userImg = pre.getString(userImgKey, "");
        int isBindMobile = pre.getInt(userBindMobileKey, 0);
        int sex = pre.getInt(userSexKey, 0);
        String birthday = pre.getString(userBirthdayKey, "");
        String introduce = pre.getString(userIntroduceKey, "");
        int point = pre.getInt(userPointKey, 0);
        int accPoint = pre.getInt(userAccPointKey, 0);
        // Level defaults to 1, not 0, in the same way as in loadUserInfoMemberMore.
        int level = pre.getInt(userLevelKey, 1);
        String tag = pre.getString(userTagKey, "");
        int status = pre.getInt(userStatusKey, 0);
        String registerTime = pre.getString(userRegisterTimeKey, "");
        int guildId = pre.getInt(userGuildIdKey, 0);
        int honorId = pre.getInt(userHonorIdKey, 0);
        String honorName = pre.getString(userHonorNameKey, "");
        String honorDescription = pre.getString(userHonorDescriptionKey, "");
        String honorImgUrl = pre.getString(userHonorImgUrlKey, "");

        // Rebuilds the nested UserLevel and UserHonor from the flat keys that saveUser writes.
        UserLevel userLevel = new UserLevel(level, tag);
        UserHonor userHonor = new UserHonor(honorId, honorName, honorDescription, honorImgUrl);
        User user = new User(uid, platformId, token, nickname, badge, userImg, isBindMobile, sex, birthday, introduce, point, accPoint, userLevel, status, registerTime, guildId, userHonor);
        return user;
    }

    // 加载social
    public static UserInfoMemberMore loadUserInfoMemberMore(Context context) {
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(memberMorePrefsName, Context.MODE_PRIVATE);
        // The uid defaults to -1, so any stored uid of 0 or more counts as a saved profile.
        int uid = pre.getInt(userUidKey, -1);
        if (uid < 0) {
            return null;
        }
        String nickname = pre.getString(userNicknameKey, "");
        int badge = pre.getInt(userBadgeKey, 0);
        String userImg = pre.getString(userImgKey, "");
        int level = pre.getInt(userLevelKey, 1);
        String tag = pre.getString(userTagKey, "");
        boolean hasGuild = pre.getBoolean(moreHasGuildKey, false);
        boolean hasJoin = pre.getBoolean(moreHasJoinKey, false);
        int joinGuild = pre.getInt(moreJoinGuildKey, 0);
        UserLevel userLevel = new UserLevel(level, tag);
        UserInfoMemberMore userInfoMemberMore = new UserInfoMemberMore(uid, nickname, badge, userLevel, userImg,
                hasGuild, hasJoin, joinGuild);
        return userInfoMemberMore;
    }

    // 比较版本，当前版本大于保存的版本则更新
    public static boolean hasNewVersionCode(Context context) {
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(needCheckNotificationKey, Context.MODE_PRIVATE);
        // No stored code counts as 0. A first run with a positive version code therefore returns
        // true. Example: stored "25" and current 26 stores "26", sets the flag and returns true.
        // An equal or lower code writes nothing and returns false.
        int currVer = AppInfo.getVersionCode(context);
        String oldVerStr = pre.getString(versionCodeKey, null);
        int oldVer = 0;
        if (null != oldVerStr) {
            // The code is stored as a decimal string by this same method (currVer + "").
            oldVer = Integer.parseInt(oldVerStr);
        }
        if (currVer > oldVer) {
            Editor editor = pre.edit();
            editor.putString(versionCodeKey, currVer + "");
            // This flag makes isNotificationCheckSaved return true until clearNotificationCheck
            // removes it.
            editor.putString(needCheckNotificationKey, needCheckNotificationKey);
            EditorCommitter.applyEditor(editor);
            return true;
        }
        return false;
    }

    // 判断亮点是否过期
    public static boolean isHighLightOutdated(Context context) {
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(highLightPrefsName, Context.MODE_PRIVATE);
        // The key is the same text as the file name. The result is "not outdated" only when the
        // stored string matches appVersion, as written by saveHighLightVersion.
        String ver = pre.getString(highLightPrefsName, null);
        return !StringUtil.isEqual(ver, appVersion);
    }

    // 判断通知检查是否保存了
    public static boolean isNotificationCheckSaved(Context context) {
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(needCheckNotificationKey, Context.MODE_PRIVATE);
        // True only between hasNewVersionCode setting the flag and clearNotificationCheck removing
        // it.
        String ver = pre.getString(needCheckNotificationKey, null);
        return StringUtil.isEqual(ver, needCheckNotificationKey);
    }

    /**
     * Used as both the file name and the key for the accepted agreement version.
     */
    private static String privacyPrefsName = "privacy_agreement";

    // 读取隐私条款
    public static boolean isPrivacyAgreementMissing(Context context) {
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(privacyPrefsName, Context.MODE_PRIVATE);
        // Any non-empty stored version counts as agreed; the value itself is not compared.
        String ver = pre.getString(privacyPrefsName, null);
        return TextUtils.isEmpty(ver);
    }

    public static void saveHighLightVersion(Context context) {
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(highLightPrefsName, Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        // Marks the highlights as seen for the current appVersion.
        editor.putString(highLightPrefsName, appVersion);
        EditorCommitter.applyEditor(editor);
    }

    // 保存隐私条款
    public static void savePrivacyAgreement(Context context, String agreementVer) {
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(privacyPrefsName, Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        // An empty or null version makes isPrivacyAgreementMissing return true again.
        editor.putString(privacyPrefsName, agreementVer);
        EditorCommitter.applyEditor(editor);
    }

    // 保存user
    public static void saveUser(Context context, User user) {
        // A null user is ignored, and the stored user stays as it was.
        if (null == user) {
            return;
        }
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(userInfoPrefsName, Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        editor.putInt(userUidKey, user.getUid());
        editor.putString(userPlatformIdKey, user.getPlatformId());
        // loadUser tests the token, so saving a user with an empty token makes later loads return
        // null.
        editor.putString(userTokenKey, user.getToken());
        editor.putString(userNicknameKey, user.getNickname());
        editor.putInt(userBadgeKey, user.getBadge());
        editor.putString(userImgKey, user.getUserImg());
        editor.putInt(userBindMobileKey, user.getIsBindMobile());
        editor.putInt(userSexKey, user.getSex());
        editor.putString(userBirthdayKey, user.getBirthday());
        editor.putString(userIntroduceKey, user.getIntroduce());
        editor.putInt(userPointKey, user.getPoint());
        editor.putInt(userAccPointKey, user.getAccPoint());
        // A null level or honor skips those keys. The values saved earlier remain and are read
        // back with the new fields.
        if (null != user.getUserLevel()) {
            editor.putInt(userLevelKey, user.getUserLevel().getLevel());
            editor.putString(userTagKey, user.getUserLevel().getTag());
        }
        editor.putInt(userStatusKey, user.getStatus());
        editor.putString(userRegisterTimeKey, user.getRegisterTime());
        editor.putInt(userGuildIdKey, user.getGuildId());
        if (null != user.getUserHonor()) {
            editor.putInt(userHonorIdKey, user.getUserHonor().getHonorID());
            editor.putString(userHonorNameKey, user.getUserHonor().getHonorName());
            editor.putString(userHonorDescriptionKey, user.getUserHonor().getHonorDescription());
            editor.putString(userHonorImgUrlKey, user.getUserHonor().getHonorImgUrl());
        }
        EditorCommitter.applyEditor(editor);
    }

    // 保存social
    public static void saveUserInfoMember(Context context, UserInfoMember userInfoMember) {
        // A null member is ignored, and the stored values stay.
        if (null == userInfoMember) {
            return;
        }
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(memberPrefsName, Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        // Same key names as saveUser but written to the member file, so the logged-in user's
        // values are not overwritten.
        editor.putInt(userUidKey, userInfoMember.getUid());
        editor.putString(userNicknameKey, userInfoMember.getNickname());
        editor.putInt(userBadgeKey, userInfoMember.getBadge());
        editor.putString(userImgKey, userInfoMember.getUserImg());
        if (null != userInfoMember.getUserLevel()) {
            editor.putInt(userLevelKey, userInfoMember.getUserLevel().getLevel());
            editor.putString(userTagKey, userInfoMember.getUserLevel().getTag());
        }
        editor.putBoolean(memberHasGuildKey, userInfoMember.isHasGuild());
        // The guild details are written only when getMemberSimple() is non-null; hasGuild is
        // always written.
        if (null != userInfoMember.getMemberSimple()) {
            editor.putInt(memberGuildIdKey, userInfoMember.getMemberSimple().getGuildId());
            editor.putInt(memberLevelKey, userInfoMember.getMemberSimple().getLevel());
            editor.putInt(memberProsperityKey, userInfoMember.getMemberSimple().getProsperity());
            editor.putInt(memberSignNumKey, userInfoMember.getMemberSimple().getSignNum());
        }
        EditorCommitter.applyEditor(editor);
    }

    // 保存user&social
    public static void saveUserInfoMemberMore(Context context, UserInfoMemberMore userInfoMemberMore) {
        // A null argument is ignored, and the stored profile stays.
        if (null == userInfoMemberMore) {
            return;
        }
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(memberMorePrefsName, Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        // user
        editor.putInt(userUidKey, userInfoMemberMore.getUid());
        editor.putString(userNicknameKey, userInfoMemberMore.getNickname());
        editor.putInt(userBadgeKey, userInfoMemberMore.getBadge());
        editor.putString(userImgKey, userInfoMemberMore.getUserImg());
        // A null level keeps the level and tag saved earlier.
        if (null != userInfoMemberMore.getUserLevel()) {
            editor.putInt(userLevelKey, userInfoMemberMore.getUserLevel().getLevel());
            editor.putString(userTagKey, userInfoMemberMore.getUserLevel().getTag());
        }
        editor.putBoolean(moreHasGuildKey, userInfoMemberMore.isHasGuild());
        editor.putBoolean(moreHasJoinKey, userInfoMemberMore.isHasJoin());
        editor.putInt(moreJoinGuildKey, userInfoMemberMore.getJoinGuild());
        // commit
        EditorCommitter.applyEditor(editor);
    }

    // 清除needCheckNotification
    public static void clearNotificationCheck(Context context) {
        SharedPreferences pre = context.getApplicationContext().getApplicationContext()
                .getSharedPreferences(needCheckNotificationKey, Context.MODE_PRIVATE);
        Editor editor = pre.edit();
        // Removes only the flag. The stored version code stays, so hasNewVersionCode sets the flag
        // again only after the version code rises.
        editor.remove(needCheckNotificationKey);
        EditorCommitter.applyEditor(editor);
    }

}
