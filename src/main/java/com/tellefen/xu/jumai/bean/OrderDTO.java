/*
 * One order row: id, name, description text, price, time and a numeric state, each with a plain
 * getter and setter.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A row of the order list; orderState is the state code of the order.
 */
public class OrderDTO implements Serializable {

    private String orderExplice;
    private String orderId;
    private String orderName;
    /**
     * The price stays text, so sums or comparisons need a parse first, which throws
     * NumberFormatException on empty or non-numeric text.
     */
    private String orderPrice;
    /**
     * An int state that reads 0 if never set; this class attaches no meaning to any value.
     */
    private int orderState;
    private String orderTime;

    public String getOrderExplice() {
        return orderExplice;
    }

    public void setOrderExplice(String orderExplice) {
        this.orderExplice = orderExplice;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
