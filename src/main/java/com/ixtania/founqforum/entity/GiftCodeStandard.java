/*
 * Holds the full detail of one gift: its name, stock counts, contents text, validity window and a
 * GiftCodeExtra with the per-user code and claim state. GiftInfoActivity reads every getter to
 * fill its screen.
 */
package com.ixtania.founqforum.entity;

/**
 * 礼包码详情
 */
public class GiftCodeStandard {

    private String name;
    /**
     * GiftInfoActivity shows the stock as remain/total, for example 12/50; nothing here keeps
     * remainNum at or below totalNum.
     */
    private int totalNum;
    private int remainNum;
    /**
     * The details text may hold the two characters backslash and n, which GiftInfoActivity turns
     * into real line breaks.
     */
    private String details;
    private String startTime;
    private String endTime;
    /**
     * GiftInfoActivity calls methods on this object without a null check, so a gift shown there
     * needs a non-null extra.
     */
    private GiftCodeExtra giftCodeExtra;

    public GiftCodeStandard(String name, int totalNum, int remainNum, String details, String startTime, String endTime, GiftCodeExtra giftCodeExtra) {
        this.name = name;
        this.totalNum = totalNum;
        this.remainNum = remainNum;
        this.details = details;
        this.startTime = startTime;
        this.endTime = endTime;
        this.giftCodeExtra = giftCodeExtra;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public GiftCodeExtra getGiftCodeExtra() {
        return giftCodeExtra;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
