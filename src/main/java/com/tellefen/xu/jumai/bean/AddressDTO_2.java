package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A city (id and name) inside a province, also the user's city.
 */
public class AddressDTO_2 implements Serializable {

    private String id;
    private String name;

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
}
