/*
 * Describes a thread by its id, author, thumbnail list, boutique flag, title, block type, view,
 * reply and good counts, and both forms of the time. Its identity is the thread id alone: equals
 * and hashCode use only threadID. Two instances with the same id but different counts or titles
 * are therefore equal and collapse into one entry in hash sets or as map keys. ThreadMiddle
 * follows the same rule, but a ThreadFull and a ThreadMiddle never equal each other, because both
 * equals methods require the exact same runtime class.
 */
package com.ixtania.founqforum.entity;

import java.util.List;

public class ThreadFull {
    private int threadID;                   //帖子ID
    private UserInfoSimple author;            //作者
    /**
     * The list is stored by reference from the constructor or setter, and no copy is made.
     */
    private List<String> thumbnails;                 //帖子缩略图
    private boolean isBoutique;            //是否是精品
    private String title;                  //帖子标题
    private int blockType;                //文章所在版块
    private int viewNum;                   //帖子浏览量
    private int replyNum;                  //帖子回复
    private int goodNum;                   //帖子点赞数
    private long time;                      //帖子发布的时间戳
    private String formatTime;            //格式化时间戳

    public ThreadFull(int threadID, UserInfoSimple author, List<String> thumbnails, boolean isBoutique,
                      String title, int blockType, int viewNum, int replyNum,
                      int goodNum, long time, String formatTime) {
        this.threadID = threadID;
        this.author = author;
        this.thumbnails = thumbnails;
        this.isBoutique = isBoutique;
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
        // Using getClass rather than instanceof means a subclass instance never equals a
        // ThreadFull, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass())
            return false;
        ThreadFull that = (ThreadFull) obj;
        // Only threadID is compared; for example, two objects both with threadID 42 but viewNum 10
        // and 11 are equal.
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

    public List<String> getThumbnails() {
        return thumbnails;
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
        // Returns threadID itself, which matches equals: equal ids give equal hashes, so id 42
        // hashes to 42.
        return this.threadID;
    }

    public boolean isBoutique() {
        return isBoutique;
    }

    public void setAuthor(UserInfoSimple author) {
        this.author = author;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    /**
     * Named setBoutique to pair with the isBoutique() getter as the boolean bean property
     * boutique.
     */
    public void setBoutique(boolean boutique) {
        isBoutique = boutique;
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

    /**
     * threadID drives both equals and hashCode. Changing it while the object sits in a HashSet or
     * is a HashMap key leaves it filed under the old hash, so lookups miss it.
     */
    public void setThreadID(int threadID) {
        this.threadID = threadID;
    }

    public void setThumbnails(List<String> thumbnails) {
        this.thumbnails = thumbnails;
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
