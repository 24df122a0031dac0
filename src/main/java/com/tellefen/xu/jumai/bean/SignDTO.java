/*
 * One sign-up request row. It records who applied (uid, name, headpic, company, work, and a phone
 * number in usertel), when the request was made (ctime), a link, and the request state in status,
 * all as strings with getters and setters.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A sign-up / join request. status: "0" pending, "1" agreed, "-1" refused.
 */
public class SignDTO implements Serializable {

    private String company;
    private String ctime;
    private String headpic;
    private String name;
    /**
     * A String, not an int, so checks must compare text, for example "1".equals(status); a null
     * status, as on a row never filled, matches none of the listed states.
     */
    private String status;
    private String uid;
    private String url;
    private String usertel;
    private String work;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsertel() {
        return usertel;
    }

    public void setUsertel(String usertel) {
        this.usertel = usertel;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
