/*
 * Holds the four text values of an invitation share (a title, a description, an image reference
 * and a url), each set and read through its own getter and setter. It is Serializable and is
 * nested in UserInfoDTO as the invite field.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * Share data of the invitation page.
 */
public class InviteDTO implements Serializable {

    private String desc;
    private String image;
    private String title;
    private String url;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
