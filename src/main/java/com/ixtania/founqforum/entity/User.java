package com.ixtania.founqforum.entity;

import java.io.Serializable;

/**
 * Instances can be written with Java serialization. Every non-null object held in a field, such as
 * userLevel and userHonor, must itself be Serializable, or writing throws
 * NotSerializableException.
 */
public class User implements Serializable {

    /**
     * This version id is fixed, so streams written before a compatible field change still read
     * back. Changing the value makes every older stream unreadable.
     */
    private static final long serialVersionUID = 4776519688301052620L;
    private int uid;
    private String platformId;
    private String token;
    private String nickname;
    private int badge;
    private String userImg;
    private int isBindMobile;
    private int sex;
    private String birthday;
    private String introduce;
    private int point;
    private int accPoint;
    private UserLevel userLevel;
    private int status;
    private String registerTime;
    private int guildId;
    private UserHonor userHonor;

    /**
     * @return the accPoint
     */
    public int getAccPoint() {
        return accPoint;
    }

    /**
     * @return the badge
     */
    public int getBadge() {
        return badge;
    }

    /**
     * @return the birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * @return the guildId
     */
    public int getGuildId() {
        return guildId;
    }

    /**
     * @return the introduce
     */
    public String getIntroduce() {
        return introduce;
    }

    /**
     * @return the isBindMobile
     */
    public int getIsBindMobile() {
        return isBindMobile;
    }

    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @return the platformId
     */
    public String getPlatformId() {
        return platformId;
    }

    /**
     * @return the point
     */
    public int getPoint() {
        return point;
    }

    /**
     * @return the registerTime
     */
    public String getRegisterTime() {
        return registerTime;
    }

    /**
     * @return the sex
     */
    public int getSex() {
        return sex;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the uid
     */
    public int getUid() {
        return uid;
    }

    /**
     * 获取用户荣誉信息
     * 
     * @return
     */
    public UserHonor getUserHonor() {
        return userHonor;
    }

    /**
     * @return the userImg
     */
    public String getUserImg() {
        return userImg;
    }

    /**
     * @return the userLevel
     */
    public UserLevel getUserLevel() {
        // Returns the held object itself, not a copy, so changes made through it alter this User.
        return userLevel;
    }

    /**
     * @param accPoint
     *            the accPoint to set
     */
    public void setAccPoint(int accPoint) {
        this.accPoint = accPoint;
    }

    /**
     * @param badge
     *            the badge to set
     */
    public void setBadge(int badge) {
        this.badge = badge;
    }

    /**
     * @param birthday
     *            the birthday to set
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * @param guildId
     *            the guildId to set
     */
    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    /**
     * @param introduce
     *            the introduce to set
     */
    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * @param isBindMobile
     *            the isBindMobile to set
     */
    public void setIsBindMobile(int isBindMobile) {
        this.isBindMobile = isBindMobile;
    }

    /**
     * @param nickname
     *            the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @param platformId
     *            the platformId to set
     */
    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    /**
     * @param point
     *            the point to set
     */
    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * 
     * @param registerTime
     *            the registerTime to set
     */
    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    /**
     * @param sex
     *            the sex to set
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param token
     *            the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * 设置用户荣誉信息
     * 
     * @param userHonor
     */
    public void setUserHonor(UserHonor userHonor) {
        this.userHonor = userHonor;
    }

    /**
     * @param userImg
     *            the userImg to set
     */
    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    /**
     * @param userLevel
     *            the userLevel to set
     */
    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * @param uid
     * @param platformId
     * @param nickname
     * @param badge
     * @param userImg
     * @param sex
     * @param point
     * @param accPoint
     * @param userLevel
     */
    public User(int uid, String platformId, String token, String nickname,
            int badge, String userImg, int isBindMobile, int sex,
            String birthday, String introduce, int point, int accPoint,
            UserLevel userLevel, int status, String registerTime,
            int guildId, UserHonor userHonor) {
        // Argument order must match the parameter list exactly. Many neighbouring parameters share
        // a type (int or String), so swapped values still compile and land in the wrong field.
        super();
        this.uid = uid;
        this.platformId = platformId;
        this.token = token;
        this.nickname = nickname;
        this.badge = badge;
        this.userImg = userImg;
        this.isBindMobile = isBindMobile;
        this.sex = sex;
        this.birthday = birthday;
        this.introduce = introduce;
        this.point = point;
        this.accPoint = accPoint;
        this.userLevel = userLevel;
        this.status = status;
        this.registerTime = registerTime;
        this.guildId = guildId;
        this.userHonor = userHonor;
    }

    /**
     * Leaves every int at 0 and every reference null until the setters fill them.
     */
    public User() {
        super();
    }

}
