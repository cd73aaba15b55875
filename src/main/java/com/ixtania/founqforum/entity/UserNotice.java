package com.ixtania.founqforum.entity;

/**
 * This class is not Serializable and has no no-arg constructor, so every instance receives all
 * nine values through the constructor. equals is not overridden, so two notices with the same id
 * are still distinct objects.
 */
public class UserNotice {
    private int id;
    /**
     * author may be any UserInfoSimple subclass; its equality is by uid and exact class.
     */
    private UserInfoSimple author;
    private int type;
    /**
     * object_id and thread_id are independent ints. Nothing here checks them against type or
     * against each other.
     */
    private int object_id;
    private String content;
    private String thread_title;
    private int thread_id;
    /**
     * time and format_time are stored separately, and neither is derived from the other. setTime
     * leaves format_time unchanged, and the reverse holds too.
     */
    private long time;
    private String format_time;

    public UserNotice(int id, UserInfoSimple author, int type, int object_id,
            String content, String thread_title, int thread_id, long time,
            String format_time) {
        this.id = id;
        this.author = author;
        this.type = type;
        this.object_id = object_id;
        this.content = content;
        this.thread_title = thread_title;
        this.thread_id = thread_id;
        this.time = time;
        this.format_time = format_time;
    }

    /**
     * @return the author
     */
    public UserInfoSimple getAuthor() {
        return author;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the format_time
     */
    public String getFormat_time() {
        return format_time;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the object_id
     */
    public int getObject_id() {
        return object_id;
    }

    /**
     * @return the thread_id
     */
    public int getThread_id() {
        return thread_id;
    }

    /**
     * @return the thread_title
     */
    public String getThread_title() {
        return thread_title;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param author
     *            the author to set
     */
    public void setAuthor(UserInfoSimple author) {
        this.author = author;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param format_time
     *            the format_time to set
     */
    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param object_id
     *            the object_id to set
     */
    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    /**
     * @param thread_id
     *            the thread_id to set
     */
    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    /**
     * @param thread_title
     *            the thread_title to set
     */
    public void setThread_title(String thread_title) {
        this.thread_title = thread_title;
    }

    /**
     * @param time
     *            the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

}
