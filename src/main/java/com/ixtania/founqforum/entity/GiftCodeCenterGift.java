/*
 * Immutable gift of the gift code center: id, name, image, description, start and end times as
 * strings, and its GiftCodeStandard.
 */
package com.ixtania.founqforum.entity;

/**
 * 礼包中心礼包
 */
public class GiftCodeCenterGift {

    private int centerID;
    private String name;
    private String img;
    private String description;
    private String startTime;
    private String endTime;
    private GiftCodeStandard giftCodeStandard;

    /**
     * References are stored as given; startTime and endTime have no getter, so they are only held
     * here.
     */
    public GiftCodeCenterGift(int centerID, String name, String img, String description, String startTime, String endTime, GiftCodeStandard giftCodeStandard) {
        this.centerID = centerID;
        this.name = name;
        this.img = img;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.giftCodeStandard = giftCodeStandard;
    }

    public int getCenterID() {
        return centerID;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }

    public GiftCodeStandard getGiftCodeStandard() {
        return giftCodeStandard;
    }
}
