/*
 * Generic reply envelope: code and msg report the outcome, result carries the payload of type T,
 * and the extra fields are filled only for some kinds of reply, keeping their defaults otherwise.
 * Because url is also typed T, one type argument fixes the type of both result and url.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * Server reply whose result is one object of type T. code 200 = success.
 * intact / uid / headpic come with user replies; type, id, url (an object of type T) and victory
 * come with push messages.
 */
public class JsonOneObjectDTO<T> implements Serializable {

    /**
     * An int, so a reply whose code was never set reads 0 and fails a comparison against the
     * success value 200.
     */
    private int code;
    private String msg;
    private T result;
    /**
     * intact, type and victory are ints that read 0 when never set, so a real 0 cannot be told
     * apart from an absent value.
     */
    private int intact;
    private String uid;
    private String headpic;
    private int type;
    private String id;
    /**
     * Shares T with result, so JsonOneObjectDTO<PushDTO> makes both result and url PushDTO
     * objects.
     */
    private T url;
    private int victory;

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

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public int getIntact() {
        return intact;
    }

    public void setIntact(int intact) {
        this.intact = intact;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public T getUrl() {
        return url;
    }

    public void setUrl(T url) {
        this.url = url;
    }

    public int getVictory() {
        return victory;
    }

    public void setVictory(int victory) {
        this.victory = victory;
    }
}
