/*
 * Holds one daily task fixed at construction; only mine_num and num are readable, while task_id
 * and name have no getter.
 */
package com.ixtania.founqforum.entity;

/**
 * 每日任务
 */
public class DailyTask {

    private int task_id;
    private String name;
    private int mine_num;
    private int num;

    public DailyTask(int task_id, String name, int mine_num, int num) {
        this.task_id = task_id;
        this.name = name;
        this.mine_num = mine_num;
        this.num = num;
    }

    public int getMine_num() {
        return mine_num;
    }

    public int getNum() {
        return num;
    }
}
