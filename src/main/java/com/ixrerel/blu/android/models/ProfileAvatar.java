/*
 * Holds one avatar choice: an integer id, an image source string and a selection flag that callers
 * toggle with setSelected.
 */
package com.ixrerel.blu.android.models;

public class ProfileAvatar {

    private int id;
    private String imageSrc;
    private boolean isSelected;

    public ProfileAvatar() {
    }

    /**
     * New avatars always start unselected; the no-argument constructor instead leaves id at 0 and
     * imageSrc null.
     */
    public ProfileAvatar(int id, String imageSrc) {
        this.id = id;
        this.imageSrc = imageSrc;
        this.isSelected = false;
    }

    public int getId() {
        return id;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
