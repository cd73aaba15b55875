/*
 * Holds one entry of the ShumenStar display: a name, an image, a label text and a Click value,
 * fixed at construction and read through getters.
 */
package com.ixtania.founqforum.entity;

/**
 * 书门之星
 */
public class ShumenStar {

    private String name;
    private String img;
    private String label;
    private Click click;

    public ShumenStar(String name, String img, String label, Click click) {
        this.name = name;
        this.img = img;
        this.label = label;
        this.click = click;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getLabel() {
        return label;
    }

    public Click getClick() {
        return click;
    }
}
