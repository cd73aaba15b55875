/*
 * Groups a string type, an int value and a name with a BlockSetting and a list of SubType entries.
 * The class is Serializable, and writing an instance also writes blockSetting and each SubType in
 * the list. Those objects must be serializable at that point, or a NotSerializableException is
 * thrown.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;
import java.util.List;

public class ThreadTopic implements Serializable {
    /**
     * A fixed stream version id; changing it makes previously serialized ThreadTopic data
     * unreadable.
     */
    private static final long serialVersionUID = 7434079518788517058L;

    private String type;
    private int value;
    private String name;
    private BlockSetting blockSetting;
    /**
     * The list is stored as passed, so later changes the caller makes to it show in this object,
     * including in what gets serialized.
     */
    private List<SubType> subTypeList;

    public ThreadTopic(String type, int value, String name,
                       BlockSetting blockSetting, List<SubType> subTypeList) {
        this.type = type;
        this.value = value;
        this.name = name;
        this.blockSetting = blockSetting;
        this.subTypeList = subTypeList;
    }

    public BlockSetting getBlockSetting() {
        return blockSetting;
    }

    public String getName() {
        return name;
    }

    public List<SubType> getSubTypeList() {
        return subTypeList;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setBlockSetting(BlockSetting blockSetting) {
        this.blockSetting = blockSetting;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubTypeList(List<SubType> subTypeList) {
        this.subTypeList = subTypeList;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
