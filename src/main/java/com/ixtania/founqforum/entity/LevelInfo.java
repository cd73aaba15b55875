/*
 * Holds six int figures for a level display: current_level, next_level, acc_point, next_point,
 * progress_start and progress_length. It is serializable and the single constructor sets every
 * field; the snake_case names carry through to the getters and setters, such as getAcc_point.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

public class LevelInfo implements Serializable {

    private static final long serialVersionUID = -6093909754869341097L;

    private int current_level;
    private int next_level;
    private int acc_point;
    private int next_point;
    private int progress_start;
    private int progress_length;

    /**
     * Stores the values as given with no check that next_level exceeds current_level or that the
     * point figures are in order; the explicit super() only runs Object's constructor, as it would
     * implicitly.
     */
    public LevelInfo(int current_level, int next_level, int acc_point,
                     int next_point, int progress_start, int progress_length) {
        super();
        this.current_level = current_level;
        this.next_level = next_level;
        this.acc_point = acc_point;
        this.next_point = next_point;
        this.progress_start = progress_start;
        this.progress_length = progress_length;
    }

    public int getAcc_point() {
        return acc_point;
    }

    public int getCurrent_level() {
        return current_level;
    }

    public int getNext_level() {
        return next_level;
    }

    public int getNext_point() {
        return next_point;
    }

    public int getProgress_length() {
        return progress_length;
    }

    public int getProgress_start() {
        return progress_start;
    }

    public void setAcc_point(int acc_point) {
        this.acc_point = acc_point;
    }

    public void setCurrent_level(int current_level) {
        this.current_level = current_level;
    }

    public void setNext_level(int next_level) {
        this.next_level = next_level;
    }

    public void setNext_point(int next_point) {
        this.next_point = next_point;
    }

    public void setProgress_length(int progress_length) {
        this.progress_length = progress_length;
    }

    public void setProgress_start(int progress_start) {
        this.progress_start = progress_start;
    }

}
