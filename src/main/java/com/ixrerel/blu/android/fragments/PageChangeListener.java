/*
 * Sends an analytics screen view each time the explore pager selects a page. The selected position
 * is used as an index into the menu list in AppPreferences, so that list must be in the same order
 * as the pager's pages.
 */
package com.ixrerel.blu.android.fragments;

import androidx.viewpager.widget.ViewPager;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Page;

import managers.AnalyticsTracker;
import app.core.AppPreferences;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ExploreFragment owner;

    PageChangeListener(ExploreFragment exploreFragment) {
        owner = exploreFragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // The cast throws if the entry at this position is not a Control.
        Page.Data.Model.Control control = (Page.Data.Model.Control) AppPreferences.getInstance().getMenuList().get(i);

        // The configured homepage id gets the plain homepage screen name. Any other page sends its
        // pager title followed by that name, for example "Movies" plus a space and the homepage
        // name.
        if (control.getTargetUrl().equals(AppPreferences.getInstance().getAppConfig().getAnasayfaId())) {
            AnalyticsTracker.getInstance().sendScreenView(App.getInstance().getString(R.string.ga_screen_name_homepage));
        } else {
            AnalyticsTracker.getInstance().sendScreenView(String.format(
                    "%s %s",
                    owner.pagerAdapter.getPageTitle(i).toString(),
                    App.getInstance().getString(R.string.ga_screen_name_homepage)
            ));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
