/*
 * Extends Reply with the remarks under that reply, a list the field note says is used only when
 * the Reply is of the full type.
 */
package com.ixtania.founqforum.entity;

import java.util.List;

public class ReplyFull extends Reply {
    private List<Remark> remarkList;          //当Reply为全部类型的Reply时，才会使用此参数

    /**
     * The parameter order differs from Reply's: remarkList sits between replySimple and goodNum.
     * Only the Reply arguments are forwarded to super, in Reply's own order.
     */
    public ReplyFull(int replyId, UserInfoSimple author, int threadId,
                     int floor, String content, ReplySimple replySimple,
                     List<Remark> remarkList, int goodNum, long time,
                     String formatTime, boolean isGood, boolean isFavorite) {
        super(replyId, author, threadId, floor, content, replySimple, goodNum, time, formatTime, isGood);
        // The list reference is stored as passed, not copied, so later changes to the caller's
        // list show through getRemarkList.
        this.remarkList = remarkList;
    }

    public List<Remark> getRemarkList() {
        return remarkList;
    }

    public void setRemarkList(List<Remark> remarkList) {
        this.remarkList = remarkList;
    }
}
