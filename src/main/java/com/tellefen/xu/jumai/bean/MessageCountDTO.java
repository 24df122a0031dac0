/*
 * Pairs a chat account id with a total message count; the count starts at zero and the id at null.
 */
package com.tellefen.xu.jumai.bean;

public class MessageCountDTO {
    //环信id
    private String hxId;
    //总消息数
    private int count = 0;

    public String getHxId() {
        return hxId;
    }

    public void setHxId(String hxId) {
        this.hxId = hxId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
