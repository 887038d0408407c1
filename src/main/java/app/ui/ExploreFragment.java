/*
 * Builds the tabs from SessionManager2's page controls and reads that list again for every lookup,
 * so tab positions, menu indices and the child tags explore_page_<position> must stay aligned. A
 * route passed to newInstance travels in the arguments, is read in onCreate and is used once in
 * onViewCreated; setInitialPage either stores a route for that moment or selects its tab at once.
 * Tab selection drives showPage through the listener.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.interfaces.FragmentNavigator.PageRoute;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.callbacks.ScrollCallback;
import managers.SessionManager2;

/**
 * The explore tab: one tab per menu item of the session (home page, series, movies, kids ...) over
 * the page of the selected item. The home page item shows a HomeFragment2, every other item a
 * HomeFragment; each page is created on its first selection and then hidden and shown again, so
 * a page keeps its state while another tab is open. The tab index is the index of the menu item.
 * The pages report their scrolling here, and the tab bar turns opaque as the page scrolls down.
 */
public class ExploreFragment extends BaseFragment implements ScrollCallback {

    /**
     * setInitialPage, getSelectedTabIndex and the scroll callbacks test this for null to know
     * whether the view exists; it is null before onViewCreated and after onDestroyView.
     */
    TabLayout tabLayout;

    /**
     * Route to open when the tabs are next set up or selected; null keeps the current tab.
     */
    private PageRoute initialPage;

    /**
     * Only a change of selection acts; reselecting the current tab does nothing, which is why
     * selectTab calls showPage itself.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            showPage(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * A null route adds no arguments and the first tab opens.
     */
    public static ExploreFragment newInstance(PageRoute route) {
        ExploreFragment fragment = new ExploreFragment();
        if (route != null) {
            Bundle args = new Bundle();
            route.attachTo(args);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, and the route waits here until onViewCreated uses it.
        initialPage = PageRoute.detachFrom(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.explore_tab_layout);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(App.getInstance(), R.color.whiteColor));
        tabLayout.setTabTextColors(ContextCompat.getColor(App.getInstance(), R.color.gray_text_color), ContextCompat.getColor(App.getInstance(), R.color.whiteColor));
        // The tab bar lies over the page and under the status bar, so it is padded below the
        // status bar and starts transparent.
        tabLayout.setPaddingRelative(tabLayout.getPaddingStart(), App.getInstance().getStatusBarHeight(), tabLayout.getPaddingEnd(), tabLayout.getPaddingBottom());
        tabLayout.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(App.getInstance(), R.color.bar_background), 0));

        // The list order is the tab order; an empty list leaves the bar without tabs, and no page
        // is shown.
        ArrayList<Page.Data.Model.Control> menuItems = SessionManager2.getInstance().getPageControls();
        for (Page.Data.Model.Control item : menuItems) {
            // Tabs are added unselected and before the listener is attached, so building them
            // creates no page; the page comes from the selectTab call below.
            tabLayout.addTab(tabLayout.newTab().setText(item.getTitle()), false);
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // The route is cleared after use, so a later rebuild of the view (indexOf(null) gives -1)
        // opens the first tab; an unmatched route opens it too.
        int position = indexOf(initialPage);
        initialPage = null;
        if (tabLayout.getTabCount() > 0) {
            selectTab(position < 0 ? 0 : position);
        }
    }

    @Override
    public void onDestroyView() {
        if (tabLayout != null) {
            // The listener is removed and the field nulled, so scroll callbacks that arrive
            // afterwards return early.
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            tabLayout = null;
        }
        super.onDestroyView();
    }

    /**
     * Opens the tab of the menu item whose address matches the route. Before the view exists the
     * route is kept and opened once the tabs are set up; a null route or one without a matching
     * item keeps the current tab.
     */
    public void setInitialPage(PageRoute route) {
        if (tabLayout == null) {
            initialPage = route;
            return;
        }
        int position = indexOf(route);
        // An unmatched route leaves the selection as it is; unlike at setup, there is no fallback
        // to the first tab.
        if (position >= 0) {
            selectTab(position);
        }
    }

    /**
     * Index of the selected tab, which is also the index of its menu item; -1 when none.
     */
    public int getSelectedTabIndex() {
        return tabLayout == null ? -1 : tabLayout.getSelectedTabPosition();
    }

    @Override
    public void onScrollChanged(int scrollY, int height) {
        updateTabBackground(scrollY, height);
    }

    @Override
    public void onScrollPositionChanged(int scrollY, int height) {
        updateTabBackground(scrollY, height);
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_homepage);
    }

    /**
     * Opacity grows with the scroll offset and is full after a third of the page height.
     */
    private void updateTabBackground(int scrollY, int height) {
        if (tabLayout == null) {
            return;
        }
        // Dividing by at least 1 avoids a zero divisor when height is under 3. Example: height 900
        // gives third 300; scrollY 150 gives 150*255/300 = 127, scrollY 300 or more gives 255, and
        // a negative scrollY clamps to 0.
        int third = Math.max(height / 3, 1);
        int alpha = Math.max(0, Math.min(scrollY * 255 / third, 255));
        tabLayout.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(App.getInstance(), R.color.bar_background), alpha));
    }

    private void selectTab(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        // Selecting a tab that is already selected fires only onTabReselected, which does nothing,
        // so the page is shown here directly; otherwise select() reaches showPage through the
        // listener.
        if (tab.isSelected()) {
            showPage(position);
        } else {
            tab.select();
        }
    }

    private int indexOf(PageRoute route) {
        if (route == null) {
            return -1;
        }
        ArrayList<Page.Data.Model.Control> menuItems = SessionManager2.getInstance().getPageControls();
        for (int i = 0; i < menuItems.size(); i++) {
            String url = menuItems.get(i).getUrl();
            // String.matches needs the whole address to match the route's pattern; the first
            // matching item wins, and items without an address are skipped.
            if (url != null && url.matches(route.getPathRegex())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the page of the menu item at position, creating it on first use, and hides the others.
     */
    private void showPage(int position) {
        // Only an added fragment gets to use its child fragment manager here.
        if (!isAdded()) {
            return;
        }
        ArrayList<Page.Data.Model.Control> menuItems = SessionManager2.getInstance().getPageControls();
        if (position < 0 || position >= menuItems.size()) {
            return;
        }
        Page.Data.Model.Control item = menuItems.get(position);
        // Pages are keyed by position, so a page created for a position is reused for that
        // position even if the list later changes order.
        String tag = "explore_page_" + position;

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment page : fragmentManager.getFragments()) {
            // Every visible child other than the target is hidden, including children that have no
            // tag.
            if (!tag.equals(page.getTag()) && !page.isHidden()) {
                transaction.hide(page);
            }
        }

        Fragment page = fragmentManager.findFragmentByTag(tag);
        if (page == null) {
            transaction.add(R.id.explore_page_container, createPage(item), tag);
        } else {
            transaction.show(page);
        }
        // Allowing state loss lets a switch go through after the state was saved, though such a
        // switch may be lost on restore.
        transaction.commitAllowingStateLoss();
        // Scroll 0 over height 1 gives alpha 0, so each switch starts with a transparent bar until
        // the new page reports a scroll.
        updateTabBackground(0, 1);
    }

    private static Fragment createPage(Page.Data.Model.Control item) {
        // A missing address becomes empty, so matches is never called on null.
        String url = item.getUrl() == null ? "" : item.getUrl();
        if (url.matches(PageRoute.HomePage.getPathRegex())) {
            // HomeFragment2 puts the leading "/" back itself.
            return HomeFragment2.newInstance(item.getTargetUrl(), url.startsWith("/") ? url.substring(1) : url);
        }
        return HomeFragment.newInstance(item.getTargetUrl(), null, url);
    }
}
