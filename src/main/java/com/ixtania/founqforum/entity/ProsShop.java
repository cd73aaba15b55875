/*
 * Holds one guild shop item: an id, image, name, description, an integer price and a time text,
 * set once by the constructor and read through getters.
 */
package com.ixtania.founqforum.entity;

/**
 * 公会商店商品
 */
public class ProsShop {

    private int itemId;
    private String img;
    private String name;
    private String description;
    /**
     * The price is a plain int and the time is free text; neither is checked or converted here, so
     * a caller sees exactly the values it passed in.
     */
    private int price;
    private String time;

    public ProsShop(int itemId, String img, String name, String description, int price, String time) {
        this.itemId = itemId;
        this.img = img;
        this.name = name;
        this.description = description;
        this.price = price;
        this.time = time;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }
}
