/*
 * App update data: a download link, a description text and an update time, all strings; only
 * updateTime can be set through the accessors.
 */
package com.tellefen.xu.jumai.bean;

import java.io.Serializable;

/**
 * Update information of the app.
 */
public class UpDateDTO implements Serializable {

    private String downloadURL;
    private String updatedesc;
    private String updateTime;

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getUpdatedesc() {
        return updatedesc;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
