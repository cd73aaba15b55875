/*
 * Immutable event with an int type and a message; only the message has a getter.
 */
package com.ixtania.founqforum.entity;

/**
 * 事件
 */
public class Event {

    private int event_type;
    private String event_msg;

    public Event(int event_type, String event_msg) {
        this.event_type = event_type;
        this.event_msg = event_msg;
    }

    public String getEvent_msg() {
        return event_msg;
    }
}
