/*
 * Holds one feed's id, name, link, ad id and view type as a Serializable bean. Callers set or read
 * the fields, and reading the link may rewrite it.
 */
package com.wellalin.app.android.entry;

import java.io.Serializable;

public class Channel implements Serializable {
    long id;
    String nameRss;
    String linkRss;
    String idAds;
    int typeView = 0;

    public Channel(){}

    public Channel(long id, String nameRss, String linkRss) {
        this.id = id;
        this.nameRss = nameRss;
        this.linkRss = linkRss;
    }

    public Channel(String nameRss, String linkRss) {
        // Delegates with id 0; the id can be set later through setId.
        this(0, nameRss, linkRss);

    }

    public long getId() {
        return id;
    }

    public String getIdAds() {
        return idAds;
    }

    public String getLinkRss() {
        // Prefix a scheme when the stored link has none
        if (linkRss != null && !linkRss.startsWith("http://") && !linkRss.startsWith("https://"))
            linkRss = "http://" + linkRss;
        return linkRss;
    }

    public String getNameRss() {
        return nameRss;
    }

    public int getTypeView() {
        return typeView;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdAds(String idAds) {
        this.idAds = idAds;
    }

    public void setLinkRss(String linkRss) {
        this.linkRss = linkRss;
    }

    public void setNameRss(String nameRss) {
        this.nameRss = nameRss;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }
}
