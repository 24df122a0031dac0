/*
 * Holds one friend of the friend list as strings: company, avatar, unread count, name, target user
 * id and profile link. messagenum and touid have getters only; the others also have setters.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A friend of the old friend list; messagenum is the count of unread messages as text.
 */
public class FriendDTO implements Serializable {

    private String company;
    private String headpic;
    /**
     * Text, not a number, so parse it before comparing it with zero.
     */
    private String messagenum;
    private String name;
    /**
     * The friend's user id, read-only here.
     */
    private String touid;
    private String user_url;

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

    public String getMessagenum() {
        return messagenum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTouid() {
        return touid;
    }

    public String getUser_url() {
        return user_url;
    }

    public void setUser_url(String user_url) {
        this.user_url = user_url;
    }
}
