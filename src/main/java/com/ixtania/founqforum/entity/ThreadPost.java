/*
 * Holds one thread together with its content, which ThreadFull and ThreadMiddle do not carry.
 * Alongside the author, title and text, it keeps the block type, the counts, both forms of the
 * time and three booleans: isGood, isFavorite and isLock. It does not override equals or hashCode,
 * so two instances match only when they are the same object. ThreadFull and ThreadMiddle, by
 * contrast, match on threadID. The constructor sets every field, and each setter replaces its
 * field without checks.
 */
package com.ixtania.founqforum.entity;

public class ThreadPost {
    private int threadID;                     //帖子ID
    private UserInfoSimple author;            //作者
    private String title;                     //帖子标题
    private String content;                   //帖子内容
    private int blockType;                  //文章所在版块
    private int viewNum;                     //帖子浏览量
    private int replyNum;                    //帖子回复
    /**
     * goodNum is a count held apart from the isGood flag; setGood does not change goodNum, and
     * setGoodNum does not change isGood.
     */
    private int goodNum;                     //帖子点赞数
    private long time;                        //帖子发布的时间戳
    /**
     * The formatted string is not derived from time in this class, so set both when either
     * changes.
     */
    private String formatTime;              //格式化时间戳
    /**
     * The three flags come last in the constructor, in the order isGood, isFavorite, isLock.
     * Passing them out of order still compiles, because all three are boolean.
     */
    private boolean isGood;
    private boolean isFavorite;
    private boolean isLock;

    /**
     * Several ints run in sequence here (blockType, viewNum, replyNum, goodNum), so swapping two
     * of them compiles without error and stores wrong counts.
     */
    public ThreadPost(int threadID, UserInfoSimple author, String title, String content,
                      int blockType, int viewNum, int replyNum, int goodNum, long time,
                      String formatTime, boolean isGood, boolean isFavorite, boolean isLock) {
        this.threadID = threadID;
        this.author = author;
        this.title = title;
        this.content = content;
        this.blockType = blockType;
        this.viewNum = viewNum;
        this.replyNum = replyNum;
        this.goodNum = goodNum;
        this.time = time;
        this.formatTime = formatTime;
        this.isGood = isGood;
        this.isFavorite = isFavorite;
        this.isLock = isLock;
    }

    public UserInfoSimple getAuthor() {
        return author;
    }

    public int getBlockType() {
        return blockType;
    }

    public String getContent() {
        return content;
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

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isGood() {
        return isGood;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setAuthor(UserInfoSimple author) {
        this.author = author;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The boolean setters drop the "is" prefix (setFavorite, setGood, setLock) to pair with
     * isFavorite(), isGood() and isLock() as the bean properties favorite, good and lock.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public void setGood(boolean good) {
        isGood = good;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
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
