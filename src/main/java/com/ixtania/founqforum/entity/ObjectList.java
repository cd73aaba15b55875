/*
 * Wraps a list of T with a hasMore flag and a start string and merges further pages into itself:
 * addList appends a page, addListFirst puts one in front, and both take over that page's hasMore
 * and start.
 */
package com.ixtania.founqforum.entity;

import java.util.List;

public class ObjectList<T> {

    private List<T> list;
    private boolean hasMore;
    private String start;

    public ObjectList(List<T> list, boolean hasMore, String start) {
        this.list = list;
        this.hasMore = hasMore;
        this.start = start;
    }

    /**
     * Does nothing while list is null, so an item added before any list is set is dropped.
     */
    public void add(T object) {
        if (list != null) list.add(object);
    }

    public void addList(ObjectList<T> objectList) {
        if (list == null) {
            list = objectList.getList();
        } else {
            list.addAll(objectList.getList());
        }
        hasMore = objectList.isHasMore();
        start = objectList.getStart();
    }

    /**
     * Reuses the incoming page's list object: the current items are appended to it and it becomes
     * this list, so the argument's list now also holds the old items. Example: current [c, d] and
     * incoming [a, b] give [a, b, c, d].
     */
    public void addListFirst(ObjectList<T> objectList) {
        if (list == null) {
            list = objectList.getList();
        } else {
            List<T> newList = objectList.getList();
            newList.addAll(list);
            list = newList;
        }
        hasMore = objectList.isHasMore();
        start = objectList.getStart();
    }


    public boolean contains(T object) {
        return list.contains(object);
    }

    public List<T> getList() {
        return list;
    }

    public String getStart() {
        return start;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
