/*
 * Holds one entry made of a time string, an int delta and an event string, set by the constructor
 * and changeable by setters; delta can be any int, including a negative one.
 */
package com.ixtania.founqforum.entity;

public class Point {

    private String time;
    private int delta;
    private String event;

    public Point(String time, int delta, String event) {
        this.time = time;
        this.delta = delta;
        this.event = event;
    }

    public int getDelta() {
        return delta;
    }

    public String getEvent() {
        return event;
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

    public void setTime(String time) {
        this.time = time;
    }
}
