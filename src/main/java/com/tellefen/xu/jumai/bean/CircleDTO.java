/*
 * Describes one circle as a plain bean: identity, logo, contact, description, member count, member
 * list and the viewer's role in join_status. Most fields are strings. join_status alone is an int,
 * so it is 0 when never set, a value outside the listed roles. Several fields have only getters,
 * among them circle_id, join_status and memberlist.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A circle. join_status is the viewer's role: 1 owner, 2 member, 3 applied, 4 or 5 not applied.
 */
public class CircleDTO implements Serializable {

    private String address;
    /**
     * Kept separately from id. The code stores both and never sets one from the other.
     */
    private String circle_id;
    private String circle_logo;
    private String contact;
    private String description;
    private String id;
    /**
     * An int, unlike the text codes elsewhere, so compare it with == against 1 to 5.
     */
    private int join_status;
    /**
     * The member count is text, so parse it before doing any arithmetic.
     */
    private String joinnum;
    private List<UserInfoDTO> memberlist;
    private String newjoin;
    private String setting;
    private String shareUrl;
    private String status;
    private String tag;
    private String title;
    private String uid;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public String getCircle_logo() {
        return circle_logo;
    }

    public String getContact() {
        return contact;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getJoin_status() {
        return join_status;
    }

    public String getJoinnum() {
        return joinnum;
    }

    public List<UserInfoDTO> getMemberlist() {
        return memberlist;
    }

    public String getNewjoin() {
        return newjoin;
    }

    public void setNewjoin(String newjoin) {
        this.newjoin = newjoin;
    }

    public String getSetting() {
        return setting;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
