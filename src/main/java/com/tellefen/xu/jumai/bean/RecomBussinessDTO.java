/*
 * One business opportunity post. It holds the poster's identity fields (uid, name, headpic,
 * company, work, level), the post text in resources and requires, a like count with its like
 * state, a time, a link, and a list of PicDTO picture sets. Every scalar value is a string,
 * including counts and sizes, so any numeric use needs parsing.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A business opportunity post; size_w / size_h are the size of a single picture as integer text.
 */
public class RecomBussinessDTO implements Serializable {

    /**
     * business_id has a getter but no setter and is a separate field from id below.
     */
    private String business_id;
    private String company;
    private String headpic;
    private String id;
    private String level;
    /**
     * like and like_status are both text with setters; changing one leaves the other as it was.
     */
    private String like;
    private String like_status;
    private String name;
    /**
     * The declared type is ArrayList and PicDTO is Serializable, so this field does not by itself
     * stop the post from being serialized; the getter hands out the stored list itself.
     */
    private ArrayList<PicDTO> pic;
    /**
     * ptime and requires are getter-only.
     */
    private String ptime;
    private String requires;
    private String resources;
    /**
     * size_h and size_w have no setters; Integer.parseInt on either throws NumberFormatException
     * if the text is empty or not an integer.
     */
    private String size_h;
    private String size_w;
    private String uid;
    private String url;
    private String work;

    public String getBusiness_id() {
        return business_id;
    }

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<PicDTO> getPic() {
        return pic;
    }

    public void setPic(ArrayList<PicDTO> pic) {
        this.pic = pic;
    }

    public String getPtime() {
        return ptime;
    }

    public String getRequires() {
        return requires;
    }

    public String getResources() {
        return resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public String getSize_h() {
        return size_h;
    }

    public String getSize_w() {
        return size_w;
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

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
