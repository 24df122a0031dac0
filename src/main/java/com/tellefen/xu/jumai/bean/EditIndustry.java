package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * Result of a profile edit: the new profile completeness, e.g. "60%".
 */
public class EditIndustry implements Serializable {

    private String degree;

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }
}
