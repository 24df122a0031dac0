/*
 * A notice record with a title, body text, creation time text, a picture reference and a link, all
 * kept as strings.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A circle notice.
 */
public class NoticeDTO implements Serializable {

    private String content;
    /**
     * Stored exactly as received; no parsing or format check happens here.
     */
    private String ctime;
    private String id;
    /**
     * Unlike the other fields, notice_pic has a getter but no setter, so it can be read but not
     * assigned through the accessors.
     */
    private String notice_pic;
    private String title;
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotice_pic() {
        return notice_pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
