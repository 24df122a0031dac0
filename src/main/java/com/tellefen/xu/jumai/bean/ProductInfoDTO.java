/*
 * Short product record of three strings (an image reference, a title and a url), each with a plain
 * getter and setter; unlike ProductDTO it carries no id, text or picture list.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A product entry inside a person's detail (HomeSecondDTO).
 */
public class ProductInfoDTO implements Serializable {

    private String image;
    private String title;
    private String url;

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
