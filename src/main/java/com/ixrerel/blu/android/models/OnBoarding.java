/*
 * Holds the content of one onboarding page: unselected and selected icons, an image, texts, a
 * more-info title and link, a selection flag and an optional list of TV brands. The short
 * constructor fills in a fixed more-info title, an unselected state and no brands. Only the
 * selection flag can change after construction.
 */
package com.ixrerel.blu.android.models;

import androidx.annotation.IdRes;

import java.util.ArrayList;

public class OnBoarding {

    /**
     * The icon and image fields are marked as resource ids, but the constructors take plain ints
     * without that check.
     */
    private @IdRes int unselectedIcon;
    private @IdRes int selectedIcon;

    private @IdRes int image;
    private String iconTitle;
    private String title;
    private String description;
    private String moreInfoTitle;
    private String moreInfoUrl;

    private boolean isSelected;
    private ArrayList<TvBrand> brands;

    public OnBoarding(int unselectedIcon, int selectedIcon, int image, String iconTitle,
                      String title, String description, String moreInfoUrl) {
        // Delegates with a fixed more-info title, isSelected false and brands null, so getBrands
        // returns null for pages built this way.
        this(unselectedIcon, selectedIcon, image, iconTitle, title, description, "Daha fazla bilgi", moreInfoUrl, false, null);
    }

    public OnBoarding(int unselectedIcon, int selectedIcon, int image, String iconTitle,
                      String title, String description, String moreInfoTitle, String moreInfoUrl, boolean isSelected, ArrayList<TvBrand> brands) {
        this.unselectedIcon = unselectedIcon;
        this.selectedIcon = selectedIcon;
        this.image = image;
        this.iconTitle = iconTitle;
        this.title = title;
        this.description = description;
        this.moreInfoTitle = moreInfoTitle;
        this.moreInfoUrl = moreInfoUrl;
        this.isSelected = isSelected;
        // The list is kept by reference, so later changes made by the caller show through
        // getBrands.
        this.brands = brands;
    }

    public ArrayList<TvBrand> getBrands() {
        return brands;
    }

    public String getDescription() {
        return description;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public int getImage() {
        return image;
    }

    public String getMoreInfoTitle() {
        return moreInfoTitle;
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public String getTitle() {
        return title;
    }

    public int getUnselectedIcon() {
        return unselectedIcon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The only mutator.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
