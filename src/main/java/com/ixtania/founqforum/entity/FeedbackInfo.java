/*
 * Holds one feedback record as passed to the constructor; nothing can be changed afterwards.
 */
package com.ixtania.founqforum.entity;

import java.util.List;

/**
 * 反馈详情
 */
public class FeedbackInfo {

    /**
     * id, subtype and modify_time have no getter in this class.
     */
    private int id;
    private int type;
    private int subtype;
    private String service_area;
    private String nickname;
    private String feedback_title;
    private String feedback_describe;
    private List<String> feedback_img;
    private String feedback_official_reply;
    /**
     * status is a plain int; its values are not interpreted here.
     */
    private int status;
    /**
     * Times are kept as strings exactly as received, with no parsing.
     */
    private String create_time;
    private String modify_time;

    /**
     * Values are stored as given without checks; the image list is kept by reference, so later
     * changes by the caller show through getFeedback_img.
     */
    public FeedbackInfo(int id, int type, int subtype, String service_area, String nickname, String feedback_title, String feedback_describe, List<String> feedback_img, String feedback_official_reply, int status, String create_time, String modify_time) {
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.service_area = service_area;
        this.nickname = nickname;
        this.feedback_title = feedback_title;
        this.feedback_describe = feedback_describe;
        this.feedback_img = feedback_img;
        this.feedback_official_reply = feedback_official_reply;
        this.status = status;
        this.create_time = create_time;
        this.modify_time = modify_time;
    }

    public int getType() {
        return type;
    }

    public String getService_area() {
        return service_area;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFeedback_title() {
        return feedback_title;
    }

    public String getFeedback_describe() {
        return feedback_describe;
    }

    public List<String> getFeedback_img() {
        return feedback_img;
    }

    public String getFeedback_official_reply() {
        return feedback_official_reply;
    }

    public int getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }
}
