/*
 * Gathers one forum page: a Notice, an event list, the current User, a list of ThreadSimple
 * entries, and one page of ThreadFull items wrapped in an ObjectList, which also carries the
 * hasMore flag and start value that ObjectList.addList takes over when another page is appended.
 */
package com.ixtania.founqforum.entity;

import java.util.List;

public class MainForum {

    private Notice notice;
    private List<Event> eventList;
    private User userInfo;
    private List<ThreadSimple> topList;
    /**
     * Replacing this through setThreadList drops its hasMore and start along with the items; to
     * grow the list instead, call getThreadList().addList with the next page.
     */
    private ObjectList<ThreadFull> threadList;

    public MainForum(Notice notice, List<Event> eventList, User userInfo,
                     List<ThreadSimple> topList, ObjectList<ThreadFull> threadList) {
        this.notice = notice;
        this.eventList = eventList;
        this.userInfo = userInfo;
        this.topList = topList;
        this.threadList = threadList;
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public Notice getNotice() {
        return notice;
    }

    public ObjectList<ThreadFull> getThreadList() {
        return threadList;
    }

    public List<ThreadSimple> getTopList() {
        return topList;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setThreadList(ObjectList<ThreadFull> threadList) {
        this.threadList = threadList;
    }

    public void setTopList(List<ThreadSimple> topList) {
        this.topList = topList;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }
}
