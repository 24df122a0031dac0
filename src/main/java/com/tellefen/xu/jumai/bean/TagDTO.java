/*
 * Wraps a single tag name string, read and written through one getter and setter pair.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A tag.
 */
public class TagDTO implements Serializable {

    private String tname;

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }
}
