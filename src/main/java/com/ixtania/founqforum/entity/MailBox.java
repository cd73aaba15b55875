/*
 * Summarizes one conversation for a list: the other party as a UserInfoSimple, the last message
 * text, its time as a string and an int noticeNum, all fixed by the constructor and replaceable by
 * setters.
 */
package com.ixtania.founqforum.entity;

public class MailBox {

    private UserInfoSimple userInfoSimple;
    private String lastMessage;
    private String lastTime;
    private int noticeNum;

    /**
     * lastTime is a plain string, so comparing two boxes by it compares text, not times; noticeNum
     * is stored as given, including zero or a negative value.
     */
    public MailBox(UserInfoSimple userInfoSimple, String lastMessage, String lastTime, int noticeNum) {
        this.userInfoSimple = userInfoSimple;
        this.lastMessage = lastMessage;
        this.lastTime = lastTime;
        this.noticeNum = noticeNum;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getLastTime() {
        return lastTime;
    }

    public int getNoticeNum() {
        return noticeNum;
    }

    public UserInfoSimple getUserInfoSimple() {
        return userInfoSimple;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setNoticeNum(int noticeNum) {
        this.noticeNum = noticeNum;
    }

    public void setUserInfoSimple(UserInfoSimple userInfoSimple) {
        this.userInfoSimple = userInfoSimple;
    }
}
