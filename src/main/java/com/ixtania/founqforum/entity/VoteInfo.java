package com.ixtania.founqforum.entity;

import java.util.List;

/**
 * Holds values exactly as given. No check ties minChoosseNum to maxChoosseNum, startTime to
 * endTime, or voteNum to the options.
 */
public class VoteInfo {
    private int threadId;
    private int id;
    private String startTime;
    private String endTime;
    private String title;
    private int type;
    private int maxChoosseNum;
    private int minChoosseNum;
    /**
     * voteNum is not recomputed when voteOptionList or its contents change.
     */
    private int voteNum;
    /**
     * The list is kept by reference, not copied, and the getter returns that same object. Changes
     * made by the caller or through the getter therefore show up here. A null list is stored as
     * null.
     */
    private List<VoteOption> voteOptionList;
    /**
     * status and activeStatus are separate fields; setting one leaves the other unchanged.
     */
    private int status;
    private int activeStatus;

    public VoteInfo(int threadId, int id, String startTime, String endTime,
            String title, int type, int maxChoosseNum, int minChoosseNum,
            int voteNum, List<VoteOption> voteOptionList, int status,
            int activeStatus) {
        // Twelve parameters include a run of adjacent ints: type, maxChoosseNum, minChoosseNum and
        // voteNum. Swapping any of them still compiles.
        this.threadId = threadId;
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.type = type;
        this.maxChoosseNum = maxChoosseNum;
        this.minChoosseNum = minChoosseNum;
        this.voteNum = voteNum;
        this.voteOptionList = voteOptionList;
        this.status = status;
        this.activeStatus = activeStatus;
    }

    /**
     * @return the activeStatus
     */
    public int getActiveStatus() {
        return activeStatus;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the maxChoosseNum
     */
    public int getMaxChoosseNum() {
        return maxChoosseNum;
    }

    /**
     * @return the minChoosseNum
     */
    public int getMinChoosseNum() {
        return minChoosseNum;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the threadId
     */
    public int getThreadId() {
        return threadId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the voteNum
     */
    public int getVoteNum() {
        return voteNum;
    }

    /**
     * @return the voteOptionList
     */
    public List<VoteOption> getVoteOptionList() {
        return voteOptionList;
    }

    /**
     * @param activeStatus
     *            the activeStatus to set
     */
    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    /**
     * @param endTime
     *            the endTime to set
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param maxChoosseNum
     *            the maxChoosseNum to set
     */
    public void setMaxChoosseNum(int maxChoosseNum) {
        this.maxChoosseNum = maxChoosseNum;
    }

    /**
     * @param minChoosseNum
     *            the minChoosseNum to set
     */
    public void setMinChoosseNum(int minChoosseNum) {
        this.minChoosseNum = minChoosseNum;
    }

    /**
     * @param startTime
     *            the startTime to set
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param threadId
     *            the threadId to set
     */
    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @param voteNum
     *            the voteNum to set
     */
    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

    /**
     * @param voteOptionList
     *            the voteOptionList to set
     */
    public void setVoteOptionList(List<VoteOption> voteOptionList) {
        this.voteOptionList = voteOptionList;
    }
}
