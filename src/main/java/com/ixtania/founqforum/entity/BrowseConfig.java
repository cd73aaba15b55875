/*
 * Serializable thread-browsing preferences, mutable through setters.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

/**
 * 看帖配置(mode: 1/2 浏览方式, sort: 1 按回复时间, 2 按发帖时间)
 */
public class BrowseConfig implements Serializable {

    private static final long serialVersionUID = 4470121879183547236L;

    /**
     * Both default to 1 for a new instance; the setters accept any int without checks.
     */
    private int mode = 1;
    private int sort = 1;

    public int getMode() {
        return mode;
    }

    public int getSort() {
        return sort;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
