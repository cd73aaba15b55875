/*
 * Records one change entry with an int delta, an event string, a time string and the Member
 * involved; time stays a string, so sorting entries by it compares text.
 */
package com.ixtania.founqforum.entity;

public class Prosperity {

    private int delta;
    private String event;
    private String time;
    private Member member;

    /**
     * The member reference is stored as passed, so later setter calls on that Member show through
     * here.
     */
    public Prosperity(int delta, String event, String time, Member member) {
        this.delta = delta;
        this.event = event;
        this.time = time;
        this.member = member;
    }

    public int getDelta() {
        return delta;
    }

    public String getEvent() {
        return event;
    }

    public Member getMember() {
        return member;
    }

    public String getTime() {
        return time;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
