/*
 * Holds one reply in a thread as a mutable bean: the constructor sets all ten fields, and each
 * accessor reads or writes one field with no validation. Besides its own author and content, a
 * reply can carry a ReplySimple, which is a smaller reply view with its own id, author, content
 * and times. It also has a good_num count and an is_good flag, which are kept apart. ReplyFull
 * extends this class by adding a list of remarks.
 */
package com.ixtania.founqforum.entity;

public class Reply {
    private int reply_id;
    private UserInfoSimple author;
    private int thread_id;
    /**
     * The floor is stored as given; nothing here checks it against the other replies of the same
     * thread.
     */
    private int floor;
    private String content;
    /**
     * This is a separate ReplySimple object with its own reply_id, author and times, and nothing
     * in this class ties those to this reply's own fields.
     */
    private ReplySimple replySimple;
    private int good_num;
    private long time;                      //时间戳
    /**
     * As in the other entities, format_time is stored apart from time, so changing one through its
     * setter does not change the other.
     */
    private String format_time;          //格式化时间
    /**
     * is_good is independent of good_num; setIs_good does not adjust the count, and setGood_num
     * does not adjust the flag.
     */
    private boolean is_good;

    public Reply(int reply_id, UserInfoSimple author, int thread_id,
                 int floor, String content, ReplySimple replySimple,
                 int good_num, long time, String format_time, boolean is_good) {
        this.reply_id = reply_id;
        this.author = author;
        this.thread_id = thread_id;
        this.floor = floor;
        this.content = content;
        this.replySimple = replySimple;
        this.good_num = good_num;
        this.time = time;
        this.format_time = format_time;
        this.is_good = is_good;
    }

    public UserInfoSimple getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public int getFloor() {
        return floor;
    }

    public String getFormat_time() {
        return format_time;
    }

    public int getGood_num() {
        return good_num;
    }

    public ReplySimple getReplySimple() {
        return replySimple;
    }

    public int getReply_id() {
        return reply_id;
    }

    public int getThread_id() {
        return thread_id;
    }

    public long getTime() {
        return time;
    }

    public boolean is_good() {
        return is_good;
    }

    public void setAuthor(UserInfoSimple author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }

    public void setGood_num(int good_num) {
        this.good_num = good_num;
    }

    public void setIs_good(boolean is_good) {
        this.is_good = is_good;
    }

    public void setReplySimple(ReplySimple replySimple) {
        this.replySimple = replySimple;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
