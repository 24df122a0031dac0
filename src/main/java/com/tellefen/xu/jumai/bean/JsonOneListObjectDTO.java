package com.tellefen.xu.jumai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply whose result is a list of T. code 200 = success.
 * isFree / cost_money come with business post lists.
 */
public class JsonOneListObjectDTO<T> implements Serializable {

    private int code;
    private String msg;
    private List<T> result;
    private int isFree;
    private double cost_money;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public int getIsFree() {
        return isFree;
    }

    public double getCost_money() {
        return cost_money;
    }
}
