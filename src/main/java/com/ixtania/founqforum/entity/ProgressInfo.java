/*
 * Holds two ints, applyStatus and applyOrder, is serializable and is set by one constructor; no
 * values are checked here, and the explicit super() only calls Object's constructor.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

public class ProgressInfo implements Serializable {

    private static final long serialVersionUID = -7961057958900593416L;

    private int applyStatus;
    private int applyOrder;

    public ProgressInfo(int applyStatus, int applyOrder) {
        super();
        this.applyStatus = applyStatus;
        this.applyOrder = applyOrder;
    }

    public int getApplyOrder() {
        return applyOrder;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyOrder(int applyOrder) {
        this.applyOrder = applyOrder;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

}
