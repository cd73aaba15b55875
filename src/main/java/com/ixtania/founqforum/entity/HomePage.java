/*
 * Bundles everything one home-page view needs into a single object: the current User, a Notice,
 * and lists of events, banners, topics, bulletins, ShumenStar entries and two separate
 * ThreadSimple lists. The constructor takes all nine parts at once and the setters replace them
 * one by one; nothing is derived or checked here, so any part is null if the caller passes null.
 */
package com.ixtania.founqforum.entity;

import java.util.List;

public class HomePage {

    private User userinfo;
    private Notice notice;
    private List<Event> eventList;
    private List<Banner> banners;
    private List<Topic> topics;
    private List<ThreadSimple> bulletins;
    private List<ShumenStar> shumenStars;
    /**
     * threadSimpleList1 and threadSimpleList2 are told apart by position only; the class gives no
     * other distinction between them.
     */
    private List<ThreadSimple> threadSimpleList1;
    private List<ThreadSimple> threadSimpleList2;

    /**
     * Order matters because bulletins, threadSimpleList1 and threadSimpleList2 all have the type
     * List<ThreadSimple>; passing them in another order compiles and fills the wrong fields.
     */
    public HomePage(User userinfo, Notice notice, List<Event> eventList, List<Banner> banners,
                    List<Topic> topics, List<ThreadSimple> bulletins, List<ShumenStar> shumenStars,
                    List<ThreadSimple> threadSimpleList1, List<ThreadSimple> threadSimpleList2) {
        this.userinfo = userinfo;
        this.notice = notice;
        this.eventList = eventList;
        this.banners = banners;
        this.topics = topics;
        this.bulletins = bulletins;
        this.shumenStars = shumenStars;
        this.threadSimpleList1 = threadSimpleList1;
        this.threadSimpleList2 = threadSimpleList2;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public List<ThreadSimple> getBulletins() {
        return bulletins;
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public Notice getNotice() {
        return notice;
    }

    public List<ShumenStar> getShumenStars() {
        return shumenStars;
    }

    public List<ThreadSimple> getThreadSimpleList1() {
        return threadSimpleList1;
    }

    public List<ThreadSimple> getThreadSimpleList2() {
        return threadSimpleList2;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public User getUserinfo() {
        return userinfo;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setBulletins(List<ThreadSimple> bulletins) {
        this.bulletins = bulletins;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setShumenStars(List<ShumenStar> shumenStars) {
        this.shumenStars = shumenStars;
    }

    public void setThreadSimpleList1(List<ThreadSimple> threadSimpleList1) {
        this.threadSimpleList1 = threadSimpleList1;
    }

    public void setThreadSimpleList2(List<ThreadSimple> threadSimpleList2) {
        this.threadSimpleList2 = threadSimpleList2;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public void setUserinfo(User userinfo) {
        this.userinfo = userinfo;
    }
}
