package com.ixtania.founqforum.entity;

import java.io.Serializable;

/**
 * As with UserInfoMember, only hasGuild, hasJoin and joinGuild are written by Java serialization.
 * The inherited fields are rebuilt by UserInfoSimple's no-arg constructor and read 0 or null.
 */
public class UserInfoMemberMore extends UserInfoSimple implements Serializable {

    private static final long serialVersionUID = 2777394033488178205L;
    private boolean hasGuild;
    private boolean hasJoin;
    private int joinGuild;

    /**
     * @param uid
     * @param nickname
     * @param badge
     * @param userLevel
     * @param userImg
     */
    public UserInfoMemberMore(int uid, String nickname, int badge,
            UserLevel userLevel, String userImg, boolean hasGuild,
            boolean hasJoin, int joinGuild) {
        // Nothing ties joinGuild to the two flags; any combination is stored exactly as given.
        super(uid, nickname, badge, userLevel, userImg);
        this.hasGuild = hasGuild;
        this.hasJoin = hasJoin;
        this.joinGuild = joinGuild;
    }

    /**
     * Leaves both flags false and joinGuild at 0.
     */
    public UserInfoMemberMore() {
        super();
    }

    /**
     * @return the joinGuild
     */
    public int getJoinGuild() {
        return joinGuild;
    }

    /**
     * @return the hasGuild
     */
    public boolean isHasGuild() {
        return hasGuild;
    }

    /**
     * @return the hasJoin
     */
    public boolean isHasJoin() {
        return hasJoin;
    }

    /**
     * @param hasGuild
     *            the hasGuild to set
     */
    public void setHasGuild(boolean hasGuild) {
        this.hasGuild = hasGuild;
    }

    /**
     * @param hasJoin
     *            the hasJoin to set
     */
    public void setHasJoin(boolean hasJoin) {
        this.hasJoin = hasJoin;
    }

    /**
     * @param joinGuild
     *            the joinGuild to set
     */
    public void setJoinGuild(int joinGuild) {
        this.joinGuild = joinGuild;
    }

}
