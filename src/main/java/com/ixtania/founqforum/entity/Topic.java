/*
 * Holds a topic entry: a title, a colour for the title kept as a string, a subtitle, an image
 * string and a Click object, which SysNotice also holds. Nothing in the class checks or parses the
 * colour or image strings; they are stored and returned as given.
 */
package com.ixtania.founqforum.entity;

public class Topic {
    private String title;
    private String title_color;
    private String sub_title;
    private Click click;
    private String img;

    public Topic(String title, String title_color, String sub_title,
                 Click click, String img) {
        this.title = title;
        this.title_color = title_color;
        this.sub_title = sub_title;
        this.click = click;
        this.img = img;
    }

    public Click getClick() {
        return click;
    }

    public String getImg() {
        return img;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_color() {
        return title_color;
    }

    public void setClick(Click click) {
        this.click = click;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }
}
