/*
 * Holds one company entry of a person's detail: a title and a url, both plain strings with a
 * getter and setter.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A company entry inside a person's detail (HomeSecondDTO).
 */
public class CompanyInfoDTO implements Serializable {

    private String title;
    private String url;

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
