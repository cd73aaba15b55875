/*
 * Groups a date, given as separate year, month and day ints, with an int array sign_days and a
 * continuous_num count. Nothing in the class checks that the date is valid or that the array and
 * the count agree.
 */
package com.ixtania.founqforum.entity;

public class SignInfo {
    private int year;
    private int month;
    private int day;
    private int[] sign_days;
    private int continuous_num;

    public SignInfo(int year, int month, int day, int[] sign_days, int continuous_num) {
        this.year = year;
        this.month = month;
        this.day = day;
        // The array is kept by reference, not copied, so changes made through the caller's array
        // or through the one returned by getSign_days alter this object's state.
        this.sign_days = sign_days;
        this.continuous_num = continuous_num;
    }

    public int getContinuous_num() {
        return continuous_num;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int[] getSign_days() {
        return sign_days;
    }

    public int getYear() {
        return year;
    }

    public void setContinuous_num(int continuous_num) {
        this.continuous_num = continuous_num;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSign_days(int[] sign_days) {
        this.sign_days = sign_days;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
