/*
 * Holds a person's detail as a plain bean. It has name, avatar, company, job and contact fields,
 * plus two lists: CompanyInfoDTO entries and ProductInfoDTO entries. Every field has a getter and
 * setter except productinfo, which has only a getter.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of a person with his company and product entries.
 */
public class HomeSecondDTO implements Serializable {

    private String company;
    /**
     * setCompanyinfo keeps the given list, not a copy, so later changes by the caller show here.
     */
    private List<CompanyInfoDTO> companyinfo;
    private String email;
    private String headpic;
    private String name;
    /**
     * Starts as null, since no method in this class assigns it.
     */
    private List<ProductInfoDTO> productinfo;
    private String qq;
    private String usertel;
    private String work;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public List<CompanyInfoDTO> getCompanyinfo() {
        return companyinfo;
    }

    public void setCompanyinfo(List<CompanyInfoDTO> companyinfo) {
        this.companyinfo = companyinfo;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProductInfoDTO> getProductinfo() {
        return productinfo;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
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
