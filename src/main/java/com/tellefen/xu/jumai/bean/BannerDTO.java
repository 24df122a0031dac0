package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A banner or splash advert: picture, link, title and the time it was last changed.
 */
public class BannerDTO implements Serializable {

    private String ad_pic;
    private String title;
    private String updatetime;
    private String url;

    public String getAd_pic() {
        return ad_pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
