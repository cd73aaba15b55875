/*
 * Holds three independent booleans about a pair of users, friend, otherInBlacklist and
 * inOtherBlacklist, set together in the constructor.
 */
package com.ixtania.founqforum.entity;

public class Relationship {

    private boolean friend;
    private boolean otherInBlacklist;
    private boolean inOtherBlacklist;

    /**
     * The two blacklist flags are separate and can both be true at once; nothing here keeps them
     * consistent with friend. The argument order is friend, otherInBlacklist, inOtherBlacklist,
     * and swapping the last two still compiles.
     */
    public Relationship(boolean friend, boolean otherInBlacklist, boolean inOtherBlacklist) {
        this.friend = friend;
        this.otherInBlacklist = otherInBlacklist;
        this.inOtherBlacklist = inOtherBlacklist;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isInOtherBlacklist() {
        return inOtherBlacklist;
    }

    public boolean isOtherInBlacklist() {
        return otherInBlacklist;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setInOtherBlacklist(boolean inOtherBlacklist) {
        this.inOtherBlacklist = inOtherBlacklist;
    }

    public void setOtherInBlacklist(boolean otherInBlacklist) {
        this.otherInBlacklist = otherInBlacklist;
    }
}
