/*
 * Holds one option of a vote: id, vote count, text and status. The id and text are fixed, while
 * the count and status have setters.
 */
package com.ixtania.founqforum.entity;

/**
 * 投票选项
 */
public class VoteOption {

    private int id;
    private int num;
    private String text;
    private int status;

    public VoteOption(int id, int num, String text, int status) {
        this.id = id;
        this.num = num;
        this.text = text;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Status and count are the only fields with setters, so after a vote the caller can update
     * this option in place instead of rebuilding it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
