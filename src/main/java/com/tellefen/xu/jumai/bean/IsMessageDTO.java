/*
 * Wraps a single ismessage string with a getter and setter; it starts null.
 */
package com.tellefen.xu.jumai.bean;

public class IsMessageDTO {

    private String ismessage;
    public String getIsmessage() {
        return ismessage;
    }

    public void setIsmessage(String ismessage) {
        this.ismessage = ismessage;
    }
}
