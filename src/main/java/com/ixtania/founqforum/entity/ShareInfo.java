/*
 * Holds the values for one share action: a title, a description, a link, and an image given both
 * as a URL and as a path. All are fixed at construction and read through getters.
 */
package com.ixtania.founqforum.entity;

/**
 * 分享参数
 */
public class ShareInfo {

    private String title;
    private String desc;
    private String link;
    /**
     * The image URL and the image path are stored side by side; this class does not pick between
     * them, so the code that uses it decides which one applies.
     */
    private String imgUrl;
    private String imgPath;

    public ShareInfo(String title, String desc, String link, String imgUrl, String imgPath) {
        this.title = title;
        this.desc = desc;
        this.link = link;
        this.imgUrl = imgUrl;
        this.imgPath = imgPath;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgPath() {
        return imgPath;
    }
}
