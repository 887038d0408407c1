/*
 * A plain bean with a no-argument constructor and a getter and setter for each of five String
 * fields. Every field is null until it is set, and nothing is checked or derived.
 */
package com.ixrerel.blu.android.models;

/**
 * One category entry of the left drawer menu: its title, index title, target page id, icon and
 * address.
 */
public class CategoriesMenuItem {

    /**
     * Every field may be null; the setters accept any value as given.
     */
    private String title;
    private String indeksTitle;
    private String targetId;
    private String iconUrl;
    private String url;

    public CategoriesMenuItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIndeksTitle() {
        return indeksTitle;
    }

    public void setIndeksTitle(String indeksTitle) {
        this.indeksTitle = indeksTitle;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
