package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * An in-app mail built from a push message: text and time text.
 */
public class MailDTO implements Serializable {

    private String content;
    private String time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
