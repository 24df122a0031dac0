/*
 * One user's full record: identity and contact details (uid, name, nickname, usertel, email, qq),
 * job and study details, location, notice and privacy switches as text, counters as ints, and
 * nested objects for the address, the industry and the invitation share data. Every field has both
 * a getter and a setter, so the whole record can be filled or edited through the accessors. The
 * int fields companyinfo, grade, intact, product and victory read 0 when never set. Getters return
 * the stored nested objects and lists themselves, not copies.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user record (login / user info) as the server sends it; pwd is the MD5 credential.
 */
public class UserInfoDTO implements Serializable {

    /**
     * Typed AddressDTO_2, while address2 below is a plain string; they are separate fields, and
     * setting one leaves the other unchanged.
     */
    private AddressDTO_2 address;
    private String address2;
    /**
     * autologin is text, not a boolean, so a check needs a string comparison that also handles
     * null.
     */
    private String autologin;
    private String business;
    private String cardtpl;
    /**
     * cardtpl and cardtpl_path are separate strings; nothing here keeps them consistent when one
     * of them changes.
     */
    private String cardtpl_path;
    private String company;
    /**
     * An int even though company is text; an unset value reads 0.
     */
    private int companyinfo;
    private String ctime;
    private String degree;
    private String education;
    private String email;
    private String gender;
    /**
     * grade is an int, while level below is a String; this class does not link the two.
     */
    private int grade;
    private String headpic;
    /**
     * industry and invite are nested objects returned by reference. InviteDTO is Serializable, so
     * the invite field does not by itself stop this record from being serialized.
     */
    private IndustryDTO industry;
    /**
     * intact and victory also appear on JsonOneObjectDTO, so a reply can carry them beside the
     * user record as well as inside it.
     */
    private int intact;
    private InviteDTO invite;
    private String invite1;
    /**
     * is_allow_company, is_allow_name and is_showname are flag-like strings; no allowed values are
     * enforced here, and null is possible when unset.
     */
    private String is_allow_company;
    private String is_allow_name;
    private String is_showname;
    /**
     * latitude and longitude are text; Double.parseDouble throws NumberFormatException on empty or
     * non-numeric text and NullPointerException on null.
     */
    private String latitude;
    private String level;
    /**
     * loginnum is a count kept as a string, so incrementing it takes a parse, an add and a
     * conversion back to text.
     */
    private String loginnum;
    private String logintime;
    private String longitude;
    /**
     * mnotice, snotice and vnotice are independent notice settings held as strings; changing one
     * leaves the others as they were.
     */
    private String mnotice;
    private String name;
    private String nickname;
    private int product;
    private String professional;
    /**
     * Holds the credential text exactly as set. This class applies no hashing of its own, so
     * whatever is passed to setPwd is what getPwd returns.
     */
    private String pwd;
    private String qq;
    private String school;
    private String snotice;
    private String status;
    /**
     * tags_person and tags_req are stored and returned by reference; each is null when never set,
     * so check for null before iterating.
     */
    private List<String> tags_person;
    private List<String> tags_req;
    private String uid;
    /**
     * Phone number as text, so leading zeros and a plus sign survive; no format check happens
     * here.
     */
    private String usertel;
    private int victory;
    private String vnotice;
    private String work;

    public AddressDTO_2 getAddress() {
        return address;
    }

    public void setAddress(AddressDTO_2 address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAutologin() {
        return autologin;
    }

    public void setAutologin(String autologin) {
        this.autologin = autologin;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getCardtpl() {
        return cardtpl;
    }

    public void setCardtpl(String cardtpl) {
        this.cardtpl = cardtpl;
    }

    public String getCardtpl_path() {
        return cardtpl_path;
    }

    public void setCardtpl_path(String cardtpl_path) {
        this.cardtpl_path = cardtpl_path;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getCompanyinfo() {
        return companyinfo;
    }

    public void setCompanyinfo(int companyinfo) {
        this.companyinfo = companyinfo;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public IndustryDTO getIndustry() {
        return industry;
    }

    public void setIndustry(IndustryDTO industry) {
        this.industry = industry;
    }

    public int getIntact() {
        return intact;
    }

    public void setIntact(int intact) {
        this.intact = intact;
    }

    public InviteDTO getInvite() {
        return invite;
    }

    public void setInvite(InviteDTO invite) {
        this.invite = invite;
    }

    public String getInvite1() {
        return invite1;
    }

    public void setInvite1(String invite1) {
        this.invite1 = invite1;
    }

    public String getIs_allow_company() {
        return is_allow_company;
    }

    public void setIs_allow_company(String is_allow_company) {
        this.is_allow_company = is_allow_company;
    }

    public String getIs_allow_name() {
        return is_allow_name;
    }

    public void setIs_allow_name(String is_allow_name) {
        this.is_allow_name = is_allow_name;
    }

    public String getIs_showname() {
        return is_showname;
    }

    public void setIs_showname(String is_showname) {
        this.is_showname = is_showname;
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

    public String getLoginnum() {
        return loginnum;
    }

    public void setLoginnum(String loginnum) {
        this.loginnum = loginnum;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMnotice() {
        return mnotice;
    }

    public void setMnotice(String mnotice) {
        this.mnotice = mnotice;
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

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public String getProfessional() {
        return professional;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSnotice() {
        return snotice;
    }

    public void setSnotice(String snotice) {
        this.snotice = snotice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getTags_person() {
        return tags_person;
    }

    public void setTags_person(List<String> tags_person) {
        this.tags_person = tags_person;
    }

    public List<String> getTags_req() {
        return tags_req;
    }

    public void setTags_req(List<String> tags_req) {
        this.tags_req = tags_req;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsertel() {
        return usertel;
    }

    public void setUsertel(String usertel) {
        this.usertel = usertel;
    }

    public int getVictory() {
        return victory;
    }

    public void setVictory(int victory) {
        this.victory = victory;
    }

    public String getVnotice() {
        return vnotice;
    }

    public void setVnotice(String vnotice) {
        this.vnotice = vnotice;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
