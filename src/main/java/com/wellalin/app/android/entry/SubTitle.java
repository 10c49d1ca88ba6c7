/*
 * Describes one subtitle track by type, link, castable flag and language, as a Serializable bean
 * with plain getters and setters.
 */
package com.wellalin.app.android.entry;

import java.io.Serializable;

public class SubTitle implements Serializable {
    private String type;
    private String linkSub;
    /**
     * Keeps the string "false" only with the no-argument constructor. The four-argument
     * constructor overwrites it, even with null.
     */
    private String castable = "false";
    private String lang;

    public SubTitle(String type, String linkSub, String castable, String lang) {
        this.type = type;
        this.linkSub = linkSub;
        this.castable = castable;
        this.lang = lang;
    }

    public SubTitle() {

    }

    public String getCastable() {
        return castable;
    }

    public String getLang() {
        return lang;
    }

    public String getLinkSub() {
        return linkSub;
    }

    public String getType() {
        return type;
    }

    public void setCastable(String castable) {
        this.castable = castable;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLinkSub(String linkSub) {
        this.linkSub = linkSub;
    }
}
