/*
 * Holds one welfare item of the gift-code centre: its image list, name, a Click value, description
 * and a start and end time, all set only through the constructor and read back through getters.
 */
package com.ixtania.founqforum.entity;

import java.util.ArrayList;

/**
 * 礼包中心福利
 */
public class GiftCodeCenterWelfare {

    /**
     * The ArrayList passed to the constructor is stored as is, so later changes the caller makes
     * to that list also show through getImgs.
     */
    private ArrayList<String> imgs;
    private String name;
    private Click click;
    private String description;
    private String startTime;
    private String endTime;

    public GiftCodeCenterWelfare(ArrayList<String> imgs, String name, Click click, String description, String startTime, String endTime) {
        this.imgs = imgs;
        this.name = name;
        this.click = click;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public String getName() {
        return name;
    }

    public Click getClick() {
        return click;
    }

    public String getDescription() {
        return description;
    }
}
