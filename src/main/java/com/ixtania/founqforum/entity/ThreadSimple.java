/*
 * Holds a compact thread entry: a cover image string and a SubType object in place of an author,
 * plus the title, block type, view, reply and good counts, and both forms of the time. equals and
 * hashCode are not overridden, so instances compare by identity rather than by threadID, as
 * ThreadFull and ThreadMiddle do. The constructor fills the fields, and the setters replace them
 * with no validation.
 */
package com.ixtania.founqforum.entity;

public class ThreadSimple {
    private int threadID;
    private String coverImg;
    private String title;
    /**
     * blockType is a plain int while subType is a full SubType object, and nothing here checks
     * that the SubType belongs to that block.
     */
    private int blockType;
    private SubType subType;
    private int viewNum;
    private int replyNum;
    private int goodNum;
    private long time;
    /**
     * Independent of time; nothing in the class keeps the two consistent.
     */
    private String formatTime;

    /**
     * viewNum, replyNum and goodNum are consecutive ints, so swapping any two still compiles and
     * silently stores the counts under the wrong fields.
     */
    public ThreadSimple(int threadID, String coverImg, String title,
                        int blockType, SubType subType, int viewNum,
                        int replyNum, int goodNum, long time, String formatTime) {
        this.threadID = threadID;
        this.coverImg = coverImg;
        this.title = title;
        this.blockType = blockType;
        this.subType = subType;
        this.viewNum = viewNum;
        this.replyNum = replyNum;
        this.goodNum = goodNum;
        this.time = time;
        this.formatTime = formatTime;
    }

    public int getBlockType() {
        return blockType;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public SubType getSubType() {
        return subType;
    }

    public int getThreadID() {
        return threadID;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public void setSubType(SubType subType) {
        this.subType = subType;
    }

    public void setThreadID(int threadID) {
        this.threadID = threadID;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }
}
