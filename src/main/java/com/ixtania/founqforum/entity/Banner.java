/*
 * Holds one carousel banner's values as passed to the constructor.
 */
package com.ixtania.founqforum.entity;

import java.util.ArrayList;

/**
 * 轮播图
 */
public class Banner {

    private String title;
    private long startTime;
    private long endTime;
    private int duration;
    private int bannerType;
    private String image;
    private ArrayList<String> imgs;
    private Click click;

    /**
     * The lists and Click are stored as given; startTime, endTime, bannerType and image are kept
     * but have no getter here.
     */
    public Banner(String title, long startTime, long endTime, int duration, int bannerType, String image, ArrayList<String> imgs, Click click) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.bannerType = bannerType;
        this.image = image;
        this.imgs = imgs;
        this.click = click;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Returns the stored list itself, so edits by the caller reach this banner.
     */
    public ArrayList<String> getImgs() {
        return imgs;
    }

    public Click getClick() {
        return click;
    }
}
