/*
 * Pairs the gift list and the welfare list of the gift code center; both are stored and returned
 * as the same list objects, so edits anywhere show through.
 */
package com.ixtania.founqforum.entity;

import java.util.ArrayList;

/**
 * 礼包活动
 */
public class GiftActivities {

    private ArrayList<GiftCodeCenterGift> giftCodeCenterGiftList;
    private ArrayList<GiftCodeCenterWelfare> giftCodeCenterWelfareList;

    public GiftActivities(ArrayList<GiftCodeCenterGift> giftCodeCenterGiftList, ArrayList<GiftCodeCenterWelfare> giftCodeCenterWelfareList) {
        this.giftCodeCenterGiftList = giftCodeCenterGiftList;
        this.giftCodeCenterWelfareList = giftCodeCenterWelfareList;
    }

    public ArrayList<GiftCodeCenterGift> getGiftCodeCenterGiftList() {
        return giftCodeCenterGiftList;
    }

    public ArrayList<GiftCodeCenterWelfare> getGiftCodeCenterWelfareList() {
        return giftCodeCenterWelfareList;
    }
}
