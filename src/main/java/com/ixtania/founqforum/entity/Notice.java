/*
 * Carries four int counters, sysNum, forumNum, mailNum and giftNum, set together by the
 * constructor and serializable so they can be written out and read back.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

public class Notice implements Serializable {

    private static final long serialVersionUID = -6847639391964710651L;

    private int sysNum;
    private int forumNum;
    private int mailNum;
    private int giftNum;

    /**
     * All four arguments are int, so the order sys, forum, mail, gift must match at each call
     * site; no counter is checked for being non-negative.
     */
    public Notice(int sysNum, int forumNum, int mailNum, int giftNum) {
        this.sysNum = sysNum;
        this.forumNum = forumNum;
        this.mailNum = mailNum;
        this.giftNum = giftNum;
    }

    public int getForumNum() {
        return forumNum;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public int getMailNum() {
        return mailNum;
    }

    public int getSysNum() {
        return sysNum;
    }

    public void setForumNum(int forumNum) {
        this.forumNum = forumNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setMailNum(int mailNum) {
        this.mailNum = mailNum;
    }

    public void setSysNum(int sysNum) {
        this.sysNum = sysNum;
    }
}
