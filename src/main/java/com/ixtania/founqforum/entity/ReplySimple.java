/*
 * Holds the smaller view of a reply that Reply keeps in its replySimple field: an id, an author,
 * the content and both forms of the time, with no thread id or floor. The constructor sets every
 * field, and the plain setters change them without checks.
 */
package com.ixtania.founqforum.entity;

public class ReplySimple {
    private int reply_id;
    private UserInfoSimple author;
    private String content;
    private long time;
    /**
     * Stored separately from time; setting one leaves the other as it was.
     */
    private String format_time;

    public ReplySimple(int reply_id, UserInfoSimple author, String content,
                       long time, String format_time) {
        this.reply_id = reply_id;
        this.author = author;
        this.content = content;
        this.time = time;
        this.format_time = format_time;
    }

    public UserInfoSimple getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getFormat_time() {
        return format_time;
    }

    public int getReply_id() {
        return reply_id;
    }

    public long getTime() {
        return time;
    }

    public void setAuthor(UserInfoSimple author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
