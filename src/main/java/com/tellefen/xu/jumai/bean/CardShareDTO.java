/*
 * Carries the title, description and link used to share the user's business card, each a plain
 * string with a getter and setter.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * Share data of the user's business card.
 */
public class CardShareDTO implements Serializable {

    private String desc;
    /**
     * The link the share points to.
     */
    private String share_url;
    private String title;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
