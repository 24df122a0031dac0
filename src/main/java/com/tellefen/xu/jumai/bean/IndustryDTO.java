/*
 * Holds one industry as an id, a name and an icon address, all plain strings with a getter and
 * setter.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * An industry: id, name and icon url.
 */
public class IndustryDTO implements Serializable {

    private String id;
    private String name;
    /**
     * The icon's address as text. Loading the picture is left to the caller.
     */
    private String thumb_icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb_icon() {
        return thumb_icon;
    }

    public void setThumb_icon(String thumb_icon) {
        this.thumb_icon = thumb_icon;
    }
}
