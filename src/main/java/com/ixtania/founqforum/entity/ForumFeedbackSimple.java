package com.ixtania.founqforum.entity;

/**
 * 论坛反馈(列表项). The feedback list tasks hand out GameFeedbackSimple items, which the forum
 * feedback list shows through this type.
 */
public class ForumFeedbackSimple {

    private int id;
    private String title;
    private int status;

    public ForumFeedbackSimple(int id, String title, int status) {
        this.id = id;
        this.title = title;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }
}
