/*
 * Serializable holder of a board setting's needPerm value.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

/**
 * 版块设置
 */
public class BlockSetting implements Serializable {

    /**
     * Changing this value makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = -2381652370398512714L;

    private int needPerm;

    public BlockSetting(int needPerm) {
        this.needPerm = needPerm;
    }

    public int getNeedPerm() {
        return needPerm;
    }
}
