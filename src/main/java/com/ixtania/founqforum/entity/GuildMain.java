/*
 * Holds, in one object, a list of Banner items, one UserInfoMember and an int joinNum, with no
 * logic beyond storing and returning them; each field can be replaced through its setter.
 */
package com.ixtania.founqforum.entity;

import java.util.List;

public class GuildMain {

    private List<Banner> banners;
    private UserInfoMember userInfoMember;
    private int joinNum;

    /**
     * Stores the given references as they are, so a caller that later changes the banners list
     * also changes what getBanners returns.
     */
    public GuildMain(List<Banner> banners, UserInfoMember userInfoMember, int joinNum) {
        this.banners = banners;
        this.userInfoMember = userInfoMember;
        this.joinNum = joinNum;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public UserInfoMember getUserInfoMember() {
        return userInfoMember;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public void setUserInfoMember(UserInfoMember userInfoMember) {
        this.userInfoMember = userInfoMember;
    }
}
