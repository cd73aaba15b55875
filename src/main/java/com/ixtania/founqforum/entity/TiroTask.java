/*
 * Holds one task entry: an int id, a name, a point value held as a String rather than a number,
 * and an int status code. Each accessor reads or writes one field with no validation, so the
 * allowed status values are not enforced here.
 */
package com.ixtania.founqforum.entity;

public class TiroTask {
    private int tiroTaskID;
    private String tiroTaskName;
    /**
     * Held as a String, so any arithmetic on it needs parsing by the caller, and a non-numeric
     * value is accepted here unchanged.
     */
    private String tiroTaskPoint;
    private int tiroTaskStatus;          //任务状态

    public TiroTask(int tiroTaskID, String tiroTaskName,
                    String tiroTaskPoint, int tiroTaskStatus) {
        this.tiroTaskID = tiroTaskID;
        this.tiroTaskName = tiroTaskName;
        this.tiroTaskPoint = tiroTaskPoint;
        this.tiroTaskStatus = tiroTaskStatus;
    }

    public int getTiroTaskID() {
        return tiroTaskID;
    }

    public String getTiroTaskName() {
        return tiroTaskName;
    }

    public String getTiroTaskPoint() {
        return tiroTaskPoint;
    }

    public int getTiroTaskStatus() {
        return tiroTaskStatus;
    }

    public void setTiroTaskID(int tiroTaskID) {
        this.tiroTaskID = tiroTaskID;
    }

    public void setTiroTaskName(String tiroTaskName) {
        this.tiroTaskName = tiroTaskName;
    }

    public void setTiroTaskPoint(String tiroTaskPoint) {
        this.tiroTaskPoint = tiroTaskPoint;
    }

    public void setTiroTaskStatus(int tiroTaskStatus) {
        this.tiroTaskStatus = tiroTaskStatus;
    }
}
