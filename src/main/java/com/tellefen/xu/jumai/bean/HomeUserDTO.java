/*
 * Holds one person card of the home lists as a plain bean. It has identity and name fields,
 * contact fields, company, job and business, city, two addresses, and a location as latitude and
 * longitude text. It also holds the latest party as a nested PartyDTO. Every field has a getter
 * and setter except cityname and last_playrecord, which have getters only, so this class never
 * assigns them.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A person card of the home lists; last_playrecord is his latest party.
 */
public class HomeUserDTO implements Serializable {

    private String address;
    private String address2;
    private String business;
    private String cityname;
    private String company;
    private String email;
    private String headpic;
    private String id;
    /**
     * A flag kept as text, not a boolean, so test it with equals against the string the data uses.
     */
    private String is_showname;
    /**
     * A nested object that starts as null, since no method here assigns it, so check it before
     * reading its fields.
     */
    private PartyDTO last_playrecord;
    /**
     * Latitude and longitude are strings, so parse both, for example with Double.parseDouble,
     * before using them as a position. That call throws on empty or malformed text.
     */
    private String latitude;
    /**
     * The level is text, so order by it only after parsing it to a number. As strings, "10" sorts
     * before "9".
     */
    private String level;
    private String longitude;
    private String name;
    private String nickname;
    private String qq;
    /**
     * Both url and user_url are kept, and nothing here derives one from the other.
     */
    private String url;
    private String user_url;
    private String usertel;
    private String work;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getCityname() {
        return cityname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_showname() {
        return is_showname;
    }

    public void setIs_showname(String is_showname) {
        this.is_showname = is_showname;
    }

    public PartyDTO getLast_playrecord() {
        return last_playrecord;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser_url() {
        return user_url;
    }

    public void setUser_url(String user_url) {
        this.user_url = user_url;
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
