/*
 * Holds one venue's details as strings: id, name, number, type, contact phone, address and cost.
 * It also holds a selection flag, and every value has a getter and setter. It implements
 * Serializable, so a whole instance can be put into an Intent or Bundle extra and passed between
 * screens.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * venue_id          场地ID
 * venue_name        场地名称
 * venue_type        场地类型
 * venue_tel         场地联系人电话
 * venue_address     场地地址
 * venue_cost        场地费用
 */
public class CooperationAddressDTO implements Serializable {

    private String venue_id;
    private String venue_name;
    private String venue_num;
    private String venue_type;
    private String venue_tel;
    private String venue_address;
    private String venue_cost;

    /**
     * Selection state, false for every new instance; it is not one of the venue values and is
     * changed only through setIsChoose.
     */
    private boolean isChoose = false;

    public String getVenue_id() {
        return venue_id;
    }

    public void setVenue_id(String venue_id) {
        this.venue_id = venue_id;
    }

    public String getVenue_name() {
        return venue_name;
    }

    public void setVenue_name(String venue_name) {
        this.venue_name = venue_name;
    }

    public String getVenue_num() {
        return venue_num;
    }

    public void setVenue_num(String venue_num) {
        this.venue_num = venue_num;
    }

    public String getVenue_type() {
        return venue_type;
    }

    public void setVenue_type(String venue_type) {
        this.venue_type = venue_type;
    }

    public String getVenue_tel() {
        return venue_tel;
    }

    public void setVenue_tel(String venue_tel) {
        this.venue_tel = venue_tel;
    }

    public String getVenue_address() {
        return venue_address;
    }

    public void setVenue_address(String venue_address) {
        this.venue_address = venue_address;
    }

    public String getVenue_cost() {
        return venue_cost;
    }

    public void setVenue_cost(String venue_cost) {
        this.venue_cost = venue_cost;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
