/*
 * Holds a thread's author, title, block type, view, reply and good counts, and both forms of the
 * time, without ThreadFull's thumbnails and boutique flag. Equality rests on threadID alone,
 * because equals and hashCode use only that field. Objects with the same id match whatever their
 * other fields are. A ThreadFull with the same id is still not equal, since equals requires the
 * exact same class.
 */
package com.ixtania.founqforum.entity;

public class ThreadMiddle {
    private int threadID;                 //帖子ID
    private UserInfoSimple author;            //作者
    private String title;                //帖子标题
    private int blockType;              //文章所在版块
    private int viewNum;                 //帖子浏览量
    private int replyNum;                //帖子回复
    private int goodNum;                 //帖子点赞数
    private long time;                    //帖子发布的时间戳
    private String formatTime;          //格式化时间戳

    public ThreadMiddle(int threadID, UserInfoSimple author, String title,
                        int blockType, int viewNum, int replyNum, int goodNum,
                        long time, String formatTime) {
        this.threadID = threadID;
        this.author = author;
        this.title = title;
        this.blockType = blockType;
        this.viewNum = viewNum;
        this.replyNum = replyNum;
        this.goodNum = goodNum;
        this.time = time;
        this.formatTime = formatTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // This exact class check makes a subclass or a ThreadFull with the same id return false.
        if (obj == null || getClass() != obj.getClass())
            return false;
        ThreadMiddle that = (ThreadMiddle) obj;
        // Only ids are compared; for example, id 7 with replyNum 3 equals id 7 with replyNum 5.
        return (this.threadID == that.threadID);
    }

    public UserInfoSimple getAuthor() {
        return author;
    }

    public int getBlockType() {
        return blockType;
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

    @Override
    public int hashCode() {
        // Returns the same value that equals compares, so equal objects share a hash; id 7 hashes
        // to 7.
        return this.threadID;
    }

    public void setAuthor(UserInfoSimple author) {
        this.author = author;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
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

    public void setThreadID(int threadID) {
        // threadID drives equals and hashCode, so changing it while the object is in a hash-based
        // collection strands it under its old hash.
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
