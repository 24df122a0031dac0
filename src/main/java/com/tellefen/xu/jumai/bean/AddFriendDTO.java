/*
 * Holds one friend request for the request list as plain strings, each with a getter and setter.
 * The request state is text, so checks compare strings rather than numbers.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A friend request entry of the request list. type: "0" new, "1" accepted, "-1" refused.
 */
public class AddFriendDTO implements Serializable {

    private String content;
    private String ctime;
    private String headpic;
    private String name;
    /**
     * Kept as a String, so compare it with equals, not ==. A null type matches none of the states.
     */
    private String type;
    private String uid;
    private String user_url;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_url() {
        return user_url;
    }

    public void setUser_url(String user_url) {
        this.user_url = user_url;
    }
}
