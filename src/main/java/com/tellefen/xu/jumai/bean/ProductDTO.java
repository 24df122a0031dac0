/*
 * One product entry holding its id, title, body text, cover image reference, a list of picture
 * references and a page url.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One product entry of a user: title, text, cover image, pictures and the page url.
 */
public class ProductDTO implements Serializable {

    private String content;
    private String id;
    private String image;
    /**
     * getPic returns this same list and setPic stores the caller's list without copying it, so
     * changes made through either reference show up in this object; the field is null if it was
     * never set.
     */
    private List<String> pic;
    private String title;
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getPic() {
        return pic;
    }

    public void setPic(List<String> pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
