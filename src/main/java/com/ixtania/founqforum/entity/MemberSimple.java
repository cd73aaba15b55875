/*
 * Holds four int figures for a guild membership, guildId, level, prosperity and signNum; it is
 * serializable and has no equals or hashCode of its own, so plain instances compare by reference
 * while Member adds its own identity.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

public class MemberSimple implements Serializable {

    private static final long serialVersionUID = 4858967235781276991L;

    private int guildId;
    private int level;
    private int prosperity;
    private int signNum;

    /**
     * Leaves all four fields at 0; Member's four-value constructor calls the other constructor
     * through super instead.
     */
    public MemberSimple() {
    }

    public int getGuildId() {
        return guildId;
    }

    public int getLevel() {
        return level;
    }

    public int getProsperity() {
        return prosperity;
    }

    public int getSignNum() {
        return signNum;
    }

    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setProsperity(int prosperity) {
        this.prosperity = prosperity;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }

    public MemberSimple(int guildId, int level, int prosperity, int signNum) {

        this.guildId = guildId;
        this.level = level;
        this.prosperity = prosperity;
        this.signNum = signNum;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
