/*
 * Immutable pair of a festival's name and an int festivalTime, both set at construction.
 */
package com.ixtania.founqforum.entity;

/**
 * 节日信息
 */
public class FestivalInfo {

    private int festivalTime;
    private String festivalName;

    public FestivalInfo(int festivalTime, String festivalName) {
        this.festivalTime = festivalTime;
        this.festivalName = festivalName;
    }

    public String getFestivalName() {
        return festivalName;
    }

    public int getFestivalTime() {
        return festivalTime;
    }
}
