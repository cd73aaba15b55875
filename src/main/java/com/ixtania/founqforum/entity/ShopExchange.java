/*
 * Records one exchange as an integer cost, the exchange time as a string, and the ProsShop object
 * it refers to. Values come from the constructor or the setters and are not checked.
 */
package com.ixtania.founqforum.entity;

public class ShopExchange {
    private int cost;
    /**
     * Unlike the paired time fields in the other entities, only a string is kept here, so there is
     * no numeric timestamp to sort or compare by.
     */
    private String exchangeTime;
    private ProsShop prosShop;

    public ShopExchange(int cost, String exchangeTime, ProsShop prosShop) {
        this.cost = cost;
        this.exchangeTime = exchangeTime;
        this.prosShop = prosShop;
    }

    public int getCost() {
        return cost;
    }

    public String getExchangeTime() {
        return exchangeTime;
    }

    public ProsShop getProsShop() {
        return prosShop;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setExchangeTime(String exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public void setProsShop(ProsShop prosShop) {
        this.prosShop = prosShop;
    }
}
