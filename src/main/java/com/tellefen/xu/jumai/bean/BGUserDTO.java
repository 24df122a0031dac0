/*
 * Pairs an id with a tpl_path string through plain getters and setters; both fields start null.
 */
package com.tellefen.xu.jumai.bean;

public class BGUserDTO {
    private String id;
    private String tpl_path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTpl_path() {
        return tpl_path;
    }

    public void setTpl_path(String tpl_path) {
        this.tpl_path = tpl_path;
    }
}
