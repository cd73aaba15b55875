/*
 * Holds one remark as a plain mutable bean; the class note calls it a reply to a reply. The
 * constructor fills all seven fields, and each getter or setter reads or replaces one field with
 * no checks. The remark points at its parent thread and reply only by integer ids, while the
 * author is held as a whole UserInfoSimple object.
 */
package com.ixtania.founqforum.entity;

/**
 * 回复的回复
 */

public class Remark {
    private int remark_id;
    private UserInfoSimple author;
    private String content;
    /**
     * thread_id and reply_id are separate plain ids, and nothing here checks that the reply
     * belongs to that thread.
     */
    private int thread_id;
    private int reply_id;
    private long time;                //时间戳
    /**
     * Nothing in this class derives this string from time, so setTime leaves format_time stale
     * unless it is set as well.
     */
    private String format_time;    //格式化时间

    public Remark(int remark_id, UserInfoSimple author, String content,
                  int thread_id, int reply_id, long time, String format_time) {
        this.remark_id = remark_id;
        this.author = author;
        this.content = content;
        this.thread_id = thread_id;
        this.reply_id = reply_id;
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

    public int getRemark_id() {
        return remark_id;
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

    public void setAuthor(UserInfoSimple author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }

    public void setRemark_id(int remark_id) {
        this.remark_id = remark_id;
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
