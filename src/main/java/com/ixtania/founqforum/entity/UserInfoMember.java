package com.ixtania.founqforum.entity;

import java.io.Serializable;

/**
 * UserInfoSimple is not Serializable, so Java serialization writes only memberSimple and hasGuild.
 * On reading, UserInfoSimple's no-arg constructor runs, and uid, nickname and the other inherited
 * fields come back as 0 or null.
 */
public class UserInfoMember extends UserInfoSimple implements Serializable {

    private static final long serialVersionUID = -6735964417247338597L;
    private MemberSimple memberSimple;
    private boolean hasGuild;

    /**
     * @return the memberSimple
     */
    public MemberSimple getMemberSimple() {
        return memberSimple;
    }

    /**
     * @return the hasGuild
     */
    public boolean isHasGuild() {
        return hasGuild;
    }

    /**
     * @param hasGuild
     *            the hasGuild to set
     */
    public void setHasGuild(boolean hasGuild) {
        this.hasGuild = hasGuild;
    }

    /**
     * @param memberSimple
     *            the memberSimple to set
     */
    public void setMemberSimple(MemberSimple memberSimple) {
        this.memberSimple = memberSimple;
    }

    /**
     * @param uid
     * @param nickname
     * @param badge
     * @param userLevel
     * @param userImg
     */
    public UserInfoMember(int uid, String nickname, int badge,
            UserLevel userLevel, String userImg, boolean hasGuild,
            MemberSimple memberSimple) {
        // equals and hashCode come from UserInfoSimple and use uid alone, so hasGuild and
        // memberSimple never affect equality.
        super(uid, nickname, badge, userLevel, userImg);
        this.hasGuild = hasGuild;
        this.memberSimple = memberSimple;
    }

}
