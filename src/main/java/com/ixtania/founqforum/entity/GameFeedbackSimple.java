/*
 * Game feedback list item that adds service area, nickname, mobile, qq and creation time to the
 * id, title and status held by ForumFeedbackSimple.
 */
package com.ixtania.founqforum.entity;

/**
 * 游戏反馈(列表项)
 */
public class GameFeedbackSimple extends ForumFeedbackSimple {

    private String serviceArea;
    private String nickname;
    private String mobile;
    private String qq;
    private String createTime;

    /**
     * Note the order: title is the fourth argument and status the seventh.
     */
    public GameFeedbackSimple(int id, String serviceArea, String nickname, String title, String mobile, String qq, int status, String createTime) {
        super(id, title, status);
        this.serviceArea = serviceArea;
        this.nickname = nickname;
        this.mobile = mobile;
        this.qq = qq;
        this.createTime = createTime;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public String getNickname() {
        return nickname;
    }
}
