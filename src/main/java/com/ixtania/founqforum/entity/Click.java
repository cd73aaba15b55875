/*
 * Immutable tap action made of an int event code plus name and object strings, fixed at
 * construction.
 */
package com.ixtania.founqforum.entity;

/**
 * 点击事件
 */
public class Click {

    private int event;
    private String name;
    private String object;

    public Click(int event, String name, String object) {
        this.event = event;
        this.name = name;
        this.object = object;
    }

    public int getEvent() {
        return event;
    }

    public String getName() {
        return name;
    }

    public String getObject() {
        return object;
    }
}
