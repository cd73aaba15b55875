/*
 * Holds a user's level number and its tag text, fixed at construction. It is Serializable so it
 * can be stored or passed with the user data.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

/**
 * 用户等级
 */
public class UserLevel implements Serializable {

    /**
     * Keeps serialized UserLevel objects readable as the same class.
     */
    private static final long serialVersionUID = -1275694823601187234L;

    private int level;
    private String tag;

    public UserLevel(int level, String tag) {
        this.level = level;
        this.tag = tag;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }
}
