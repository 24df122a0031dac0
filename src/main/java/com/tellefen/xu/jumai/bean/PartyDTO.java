/*
 * Holds one party as both a list row and a detail page. It keeps organiser fields (name, headpic,
 * company, work, level), place fields (address, venue_name, latitude, longitude, away), money and
 * payment fields, and many link and picture references. Every field is text except is_cooperation,
 * so numbers and dates arrive as strings and must be parsed by whoever uses them. Twelve fields
 * have only a getter. PushDTO extends this class, so any field added here also appears on push
 * objects.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A party: list row and detail. date is "yyyy-MM-dd HH:mm:ss".
 */
public class PartyDTO implements Serializable {

    private String address;
    /**
     * away, circleid, cityid and cover are getter-only; they can be read but not assigned through
     * these accessors.
     */
    private String away;
    private String circleid;
    private String cityid;
    private String company;
    private String cover;
    /**
     * Kept as raw text with no setter; a SimpleDateFormat built on the pattern in the class
     * comment throws ParseException from parse when the text has another shape.
     */
    private String date;
    private String headpic;
    /**
     * A String id, compared as text; two parties with ids "7" and "07" count as different values.
     */
    private String id;
    private String if_online_pay;
    private String info;
    /**
     * The only int field; it reads 0 when never set and has no setter.
     */
    private int is_cooperation;
    private String join;
    /**
     * latitude and longitude are text; Double.parseDouble throws NumberFormatException on empty or
     * non-numeric text and NullPointerException when the value is null.
     */
    private String latitude;
    private String level;
    private String longitude;
    private String message;
    /**
     * money and playmoney both hold amounts as text; only money has a setter.
     */
    private String money;
    private String name;
    /**
     * newdate is getter-only, while newjoin next to it has both accessors.
     */
    private String newdate;
    private String newjoin;
    private String number;
    private String play_url;
    private String playid;
    private String playmoney;
    private String poster;
    private String sharepic;
    /**
     * status and type are free text here; this class enforces no set of allowed values.
     */
    private String status;
    private String title;
    private String type;
    private String uid;
    private String url;
    private String user_url;
    private String venue_name;
    /**
     * viewnum, poster and zhuti are getter-only, like the other read-only fields listed in the
     * class overview.
     */
    private String viewnum;
    private String work;
    private String zhuti;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAway() {
        return away;
    }

    public String getCircleid() {
        return circleid;
    }

    public String getCityid() {
        return cityid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCover() {
        return cover;
    }

    public String getDate() {
        return date;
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

    public String getIf_online_pay() {
        return if_online_pay;
    }

    public void setIf_online_pay(String if_online_pay) {
        this.if_online_pay = if_online_pay;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getIs_cooperation() {
        return is_cooperation;
    }

    public String getJoin() {
        return join;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewdate() {
        return newdate;
    }

    public String getNewjoin() {
        return newjoin;
    }

    public void setNewjoin(String newjoin) {
        this.newjoin = newjoin;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getPlayid() {
        return playid;
    }

    public void setPlayid(String playid) {
        this.playid = playid;
    }

    public String getPlaymoney() {
        return playmoney;
    }

    public String getPoster() {
        return poster;
    }

    public String getSharepic() {
        return sharepic;
    }

    public void setSharepic(String sharepic) {
        this.sharepic = sharepic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getVenue_name() {
        return venue_name;
    }

    public void setVenue_name(String venue_name) {
        this.venue_name = venue_name;
    }

    public String getViewnum() {
        return viewnum;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getZhuti() {
        return zhuti;
    }
}
