/*
 * Reply envelope whose payload is plain text: code and msg give the outcome, result holds the
 * string and img_url an image reference.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * Server reply whose result is a string (e.g. a verification code). code 200 = success.
 */
public class JsonOneStringObjectDTO implements Serializable {

    private int code;
    private String msg;
    private String result;
    /**
     * Can be read but not assigned through the accessors, since it has a getter and no setter.
     */
    private String img_url;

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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getImg_url() {
        return img_url;
    }
}
