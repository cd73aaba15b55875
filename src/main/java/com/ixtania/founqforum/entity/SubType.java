/*
 * Holds a sub-type entry with an id, a title and an int attribute. ThreadSimple carries one of
 * these, and ThreadTopic carries a list of them. The class is Serializable, which ThreadTopic
 * relies on when it serializes its subTypeList.
 */
package com.ixtania.founqforum.entity;

import java.io.Serializable;

public class SubType implements Serializable {
    /**
     * A fixed UID keeps serialized data readable across recompiles. Changing it makes previously
     * serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6856818445198561575L;

    private int id;
    private String title;
    private int attribute;

    public SubType(int id, String title, int attribute) {
        this.id = id;
        this.title = title;
        this.attribute = attribute;
    }

    public int getAttribute() {
        return attribute;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
