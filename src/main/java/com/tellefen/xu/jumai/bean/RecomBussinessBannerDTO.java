package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * An entry of the business ticker; resources is the text shown.
 */
public class RecomBussinessBannerDTO implements Serializable {

    private String resources;

    public String getResources() {
        return resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }
}
