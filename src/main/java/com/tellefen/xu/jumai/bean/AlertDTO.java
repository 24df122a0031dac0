/*
 * Carries three notice strings, which the field comments mark as comment, like and view notices;
 * each has its own getter and setter, and all three start null.
 */
package com.tellefen.xu.jumai.bean;

public class AlertDTO {

    private String mnotice;         //评论
    private String snotice;         //点赞
    private String vnotice;         //浏览

    public String getMnotice() {
        return mnotice;
    }

    public void setMnotice(String mnotice) {
        this.mnotice = mnotice;
    }

    public String getSnotice() {
        return snotice;
    }

    public void setSnotice(String snotice) {
        this.snotice = snotice;
    }

    public String getVnotice() {
        return vnotice;
    }

    public void setVnotice(String vnotice) {
        this.vnotice = vnotice;
    }
}
