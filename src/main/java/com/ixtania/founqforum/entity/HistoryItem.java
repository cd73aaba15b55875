/*
 * Records one visited thread as a title, a thread id and a long time value, and is serializable so
 * it can be written out and read back; equality and hash come from threadID alone.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

public class HistoryItem implements Serializable{

    /**
     * Serialized items read back under this class only while this value is unchanged; altering it
     * makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1340999622059705223L;

    private String title;
    private int threadID;
    private long time;

    public HistoryItem(String title, int threadID, long time) {
        this.title = title;
        this.threadID = threadID;
        this.time = time;
    }

    /**
     * Example: items for thread 42 with two different time values are equal, so a Set keeps only
     * one of them; title and time play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        HistoryItem that = (HistoryItem) obj;

        return threadID == that.threadID;
    }

    public int getThreadID() {
        return threadID;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return threadID;
    }

    public void setThreadID(int threadID) {
        this.threadID = threadID;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
