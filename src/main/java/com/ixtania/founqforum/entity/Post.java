/*
 * Collects everything shown for one thread: a Notice, events, a UserInfoSimple, the ThreadPost
 * itself, a plain list of Reply items, a paged ObjectList of ReplyFull items, ShareInfo and
 * VoteInfo. Nothing is computed; the constructor stores all eight parts and the setters swap them.
 */
package com.ixtania.founqforum.entity;

import java.util.List;

public class Post {

    private Notice notice;
    private List<Event> eventList;
    private UserInfoSimple userInfoSimple;
    private ThreadPost threadPost;
    /**
     * hotReplyList is a plain List with no paging state, while replyList is an ObjectList whose
     * hasMore and start travel with it, so further reply pages are merged through
     * getReplyList().addList rather than by setting a new list.
     */
    private List<Reply> hotReplyList;
    private ObjectList<ReplyFull> replyList;
    private ShareInfo shareInfo;
    private VoteInfo voteInfo;

    /**
     * No argument is checked, so any part, voteInfo or shareInfo included, may arrive as null, and
     * callers of the getters must allow for that.
     */
    public Post(Notice notice, List<Event> eventList, UserInfoSimple userInfoSimple,
                ThreadPost threadPost, List<Reply> hotReplyList, ObjectList<ReplyFull> replyList,
                ShareInfo shareInfo, VoteInfo voteInfo) {
        this.notice = notice;
        this.eventList = eventList;
        this.userInfoSimple = userInfoSimple;
        this.threadPost = threadPost;
        this.hotReplyList = hotReplyList;
        this.replyList = replyList;
        this.shareInfo = shareInfo;
        this.voteInfo = voteInfo;
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public List<Reply> getHotReplyList() {
        return hotReplyList;
    }

    public Notice getNotice() {
        return notice;
    }

    public ObjectList<ReplyFull> getReplyList() {
        return replyList;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public ThreadPost getThreadPost() {
        return threadPost;
    }

    public UserInfoSimple getUserInfoSimple() {
        return userInfoSimple;
    }

    public VoteInfo getVoteInfo() {
        return voteInfo;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    public void setHotReplyList(List<Reply> hotReplyList) {
        this.hotReplyList = hotReplyList;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setReplyList(ObjectList<ReplyFull> replyList) {
        this.replyList = replyList;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setThreadPost(ThreadPost threadPost) {
        this.threadPost = threadPost;
    }

    public void setUserInfoSimple(UserInfoSimple userInfoSimple) {
        this.userInfoSimple = userInfoSimple;
    }

    public void setVoteInfo(VoteInfo voteInfo) {
        this.voteInfo = voteInfo;
    }
}
