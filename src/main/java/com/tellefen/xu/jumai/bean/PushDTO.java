package com.tellefen.xu.jumai.bean;

/**
 * The "url" object of a push message: a party-like object (id, url, title ...) plus desc,
 * the text of an in-app mail. It extends PartyDTO because type 12 hands it to WebActivity as the "partyDTO" extra.
 */
public class PushDTO extends PartyDTO {

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
