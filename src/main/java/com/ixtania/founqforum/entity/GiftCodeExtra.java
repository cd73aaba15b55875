/*
 * Holds the per-user side of a gift code: the code itself, the claim condition, a cost string and
 * a status number, all fixed at construction.
 */
package com.ixtania.founqforum.entity;

/**
 * 礼包码附加信息
 */
public class GiftCodeExtra {

    private String giftCode;
    private String condition;
    private String cost;
    /**
     * GiftInfoActivity picks the claim button's label and enabled state from this number, using
     * the values 0 to 3.
     */
    private int status;

    public GiftCodeExtra(String giftCode, String condition, String cost, int status) {
        this.giftCode = giftCode;
        this.condition = condition;
        this.cost = cost;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public String getCondition() {
        return condition;
    }
}
