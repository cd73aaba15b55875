/*
 * Holds one system notice: an id, a cover image string, a title and subtitle, the time in both
 * numeric and formatted form, and a Click object. The constructor sets all seven fields, and each
 * accessor reads or replaces one of them without validation. Topic holds the same kind of Click
 * field.
 */
package com.ixtania.founqforum.entity;

public class SysNotice {
    private int id;
    private String cover_img;
    private String title;
    private String sub_title;
    /**
     * time and format_time are independent fields, and nothing here keeps them in step, so update
     * both together.
     */
    private long time;
    private String format_time;
    /**
     * The Click reference is stored as given, so it is null whenever the caller passes null;
     * nothing checks it.
     */
    private Click click;

    public SysNotice(int id, String cover_img, String title, String sub_title,
                     long time, String format_time, Click click) {
        this.id = id;
        this.cover_img = cover_img;
        this.title = title;
        this.sub_title = sub_title;
        this.time = time;
        this.format_time = format_time;
        this.click = click;
    }

    public Click getClick() {
        return click;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getFormat_time() {
        return format_time;
    }

    public int getId() {
        return id;
    }

    public String getSub_title() {
        return sub_title;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setClick(Click click) {
        this.click = click;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setFormat_time(String format_time) {
        this.format_time = format_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
