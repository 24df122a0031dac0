/*
 * Holds a province with its id, its name and the list of its cities. subregion has a getter but no
 * setter.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A province with its cities (subregion) from the address/industry data.
 */
public class AddressDTO implements Serializable {

    private String id;
    private String name;
    /**
     * Starts as null, since nothing in this class assigns it, so check it before iterating.
     */
    private List<AddressDTO_2> subregion;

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

    public List<AddressDTO_2> getSubregion() {
        return subregion;
    }
}
