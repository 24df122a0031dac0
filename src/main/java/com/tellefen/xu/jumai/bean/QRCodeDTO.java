/*
 * Carries what the QR-code page shows about a party and its organiser: a title and url, plus the
 * person's name, head picture, company, job and level. All are strings with getters and setters.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * Data of the party QR-code page.
 */
public class QRCodeDTO implements Serializable {

    private String company;
    private String headpic;
    private String level;
    private String name;
    private String title;
    /**
     * Stored as given; this class builds no QR image and checks no format.
     */
    private String url;
    private String work;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
