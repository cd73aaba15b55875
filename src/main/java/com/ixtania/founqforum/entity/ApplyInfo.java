/*
 * Holds a guild certification application as set at construction; only the image URL list can be
 * replaced afterwards.
 */
package com.ixtania.founqforum.entity;

import java.util.ArrayList;

/**
 * 公会认证申请信息
 */
public class ApplyInfo {

    private String guildName;
    private String description;
    private ArrayList<String> imgUrlList;
    private String qq;
    private String weChat;
    private String email;
    private String name;
    private String idCard;
    private String mobile;

    /**
     * All values, including the image URL list, are stored as given with no checks or copying, so
     * a caller changing the list later changes this object's list.
     */
    public ApplyInfo(String guildName, String description, ArrayList<String> imgUrlList, String qq, String weChat, String email, String name, String idCard, String mobile) {
        this.guildName = guildName;
        this.description = description;
        this.imgUrlList = imgUrlList;
        this.qq = qq;
        this.weChat = weChat;
        this.email = email;
        this.name = name;
        this.idCard = idCard;
        this.mobile = mobile;
    }

    public String getGuildName() {
        return guildName;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getImgUrlList() {
        return imgUrlList;
    }

    public String getQq() {
        return qq;
    }

    public String getWeChat() {
        return weChat;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Replaces the list reference; getImgUrlList returns the very list stored.
     */
    public void setImgUrlList(ArrayList<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }
}
