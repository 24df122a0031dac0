package com.tellefen.xu.jumai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of industries under one top-level name.
 */
public class IndustryOneDTO implements Serializable {

    private List<IndustryDTO> child;
    private String industry_name;

    public List<IndustryDTO> getChild() {
        return child;
    }

    public String getIndustry_name() {
        return industry_name;
    }
}
