/*
 * Holds one entry of the user's own gift-code list: the centre id it belongs to, the gift name,
 * the code and its end time, all fixed at construction.
 */
package com.ixtania.founqforum.entity;

/**
 * 我的礼包码(列表项)
 */
public class GiftCodeSimple {

    private int centerID;
    private String name;
    private String giftCode;
    /**
     * The end time is kept as the text it was given and is never parsed, so this class does no
     * date formatting or comparison.
     */
    private String endTime;

    public GiftCodeSimple(int centerID, String name, String giftCode, String endTime) {
        this.centerID = centerID;
        this.name = name;
        this.giftCode = giftCode;
        this.endTime = endTime;
    }

    public int getCenterID() {
        return centerID;
    }

    public String getName() {
        return name;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public String getEndTime() {
        return endTime;
    }
}
