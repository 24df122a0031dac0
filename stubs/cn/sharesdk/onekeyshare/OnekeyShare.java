/*
 * Stand-in for ShareSDK's one-key share helper (cn.sharesdk.onekeyshare.OnekeyShare), replacing
 * the vendor's share library (not served; it shares through an outside service and the platforms'
 * apps). Written from the callers: they set the platform (or none, for the platform panel), title,
 * text, links and image, then call show(Context).
 * Here show() takes the share as done: it is kept in LAST_SHARE / SHARES, where a test can read
 * what the app shared. Nothing leaves the device.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    /** The share of the last show() call, or null. */
    public static volatile OnekeyShare LAST_SHARE;

    /** Every share shown since the process started, oldest first. */
    public static final List<OnekeyShare> SHARES = new ArrayList<OnekeyShare>();

    private String platform;
    private String title;
    private String text;
    private String imageUrl;
    private String url;

    /** Share straight to this platform (a platform class's NAME); null = let the user pick. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The title's link (shown by QQ and QZone); not kept here. */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Share without the edit page; there is no edit page here. */
    public void setSilent(boolean silent) {
    }

    /** Shares what was set; the share is complete when this returns. */
    public void show(Context context) {
        synchronized (SHARES) {
            SHARES.add(this);
        }
        LAST_SHARE = this;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
