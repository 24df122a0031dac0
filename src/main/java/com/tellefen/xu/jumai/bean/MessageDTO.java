/*
 * One message row of a conversation, holding the text, a time string, the sender's name and head
 * picture reference, an id, and the tome direction flag.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * A message of a two-person thread; tome 0 means sent by me.
 */
public class MessageDTO implements Serializable {

    private String content;
    private String ctime;
    private String headpic;
    private String id;
    private String name;
    /**
     * An int, so a message whose tome was never filled reads 0. It has only a getter, so code
     * using these accessors can read the direction but cannot set it.
     */
    private int tome;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTome() {
        return tome;
    }
}
