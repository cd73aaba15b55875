/*
 * Represents one mail message between two UserInfoSimple parties, with its id, content, a time
 * string and a long timestamp, plus a shouldShowTime flag that is set separately.
 */
package com.ixtania.founqforum.entity;

public class Mail {

    private int mailId;
    private UserInfoSimple fromUser;
    private UserInfoSimple toUser;
    private String content;
    private String time;
    /**
     * Not a constructor argument, so it starts false and stays false until setShouldShowTime is
     * called; whatever decides it must run after construction.
     */
    private boolean shouldShowTime;
    private long timestamp;

    /**
     * time and timestamp are stored independently; nothing here keeps the string in step with the
     * long, so a caller that changes one through a setter must change the other itself.
     */
    public Mail(int mailId, UserInfoSimple fromUser, UserInfoSimple toUser, String content, String time,
                long timestamp) {
        this.mailId = mailId;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.content = content;
        this.time = time;
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public UserInfoSimple getFromUser() {
        return fromUser;
    }

    public int getMailId() {
        return mailId;
    }

    public String getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public UserInfoSimple getToUser() {
        return toUser;
    }

    public boolean isShouldShowTime() {
        return shouldShowTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromUser(UserInfoSimple fromUser) {
        this.fromUser = fromUser;
    }

    public void setMailId(int mailId) {
        this.mailId = mailId;
    }

    public void setShouldShowTime(boolean shouldShowTime) {
        this.shouldShowTime = shouldShowTime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToUser(UserInfoSimple toUser) {
        this.toUser = toUser;
    }
}
