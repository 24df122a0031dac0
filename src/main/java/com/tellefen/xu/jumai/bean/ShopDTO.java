/*
 * A shop grid item with just two strings, a shop name and a time text, each with a plain getter
 * and setter.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * An item of the shop grid.
 */
public class ShopDTO implements Serializable {

    private String shopName;
    private String time;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
