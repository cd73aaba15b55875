/*
 * Extends MemberSimple's four guild figures with a UserInfoSimple and bases identity on that
 * UserInfoSimple alone.
 */
package com.ixtania.founqforum.entity;

public class Member extends MemberSimple {

    private UserInfoSimple userInfoSimple;

    public Member() {
    }

    /**
     * Null-safe: two Members whose userInfoSimple is null are equal; otherwise
     * UserInfoSimple.equals decides, and guildId, level, prosperity and signNum are ignored, so
     * the same user in two guilds compares equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Member member = (Member) obj;

        return !(userInfoSimple != null ? !userInfoSimple.equals(member.userInfoSimple) : member.userInfoSimple != null);

    }

    public UserInfoSimple getUserInfoSimple() {
        return userInfoSimple;
    }

    @Override
    public int hashCode() {
        return userInfoSimple != null ? userInfoSimple.hashCode() : 0;
    }

    public void setUserInfoSimple(UserInfoSimple userInfoSimple) {
        this.userInfoSimple = userInfoSimple;
    }

    public Member(int guildId, int level, int prosperity, int signNum, UserInfoSimple userInfoSimple) {
        super(guildId, level, prosperity, signNum);
        this.userInfoSimple = userInfoSimple;
    }
}
