package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * Picture urls of a business post: s small, m medium, b big.
 */
public class PicDTO implements Serializable {

    private String b;
    private String m;
    private String s;

    public String getB() {
        return b;
    }

    public String getM() {
        return m;
    }

    public String getS() {
        return s;
    }
}
