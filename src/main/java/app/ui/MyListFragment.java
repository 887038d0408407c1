/*
 * Hosts a tab strip over a pager of list pages and opens it on a requested tab. A PageRoute passed
 * to newInstance is stored in the arguments, read back in onCreate into startTab, and applied by
 * selectTab at the end of onViewCreated, once pager and tabs are wired. Page changes send a screen
 * view named by the pager adapter, and getScreenName reports the same name for the current page.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.interfaces.FragmentNavigator.PageRoute;
import com.ixrerel.blu.android.views.duolingovp.RtlViewPager;
import com.google.android.material.tabs.TabLayout;

import app.ui.pager.MyListPagerAdapter;

import managers.AnalyticsTracker;

public class MyListFragment extends BaseFragment {

    private TabLayout tabLayout;
    private RtlViewPager viewPager;

    private MyListPagerAdapter pagerAdapter;
    private PageRoute startTab;

    public static MyListFragment newInstance(PageRoute tab) {
        MyListFragment fragment = new MyListFragment();
        // With a null tab the fragment gets no arguments at all.
        if (tab != null) {
            Bundle args = new Bundle();
            tab.attachTo(args);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected String getScreenName() {
        // Only a visible fragment with a built pager reports a page name; otherwise, for example
        // before onViewCreated, the name is empty.
        if (!isHidden() && pagerAdapter != null && viewPager != null) {
            return pagerAdapter.getPageScreenName(viewPager.getCurrentItem());
        }
        return "";
    }

    public void selectTab(PageRoute tab) {
        if (tab == null)
            return;
        int tabPosition = 0;
        // MyDownloaded maps to the second tab; every other route maps to the first.
        switch (tab) {
            case MyDownloaded:
                tabPosition = 1;
                break;
            default:
                tabPosition = 0;
        }
        viewPager.setCurrentItem(tabPosition);
        final int nTabPosition = tabPosition;
        // The tab itself is selected in a task posted to the tab strip, so it runs after the work
        // already queued on the UI thread.
        tabLayout.post(() -> selectTabDelayed(nTabPosition));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTab = PageRoute.detachFrom(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_list, container, false);
        tabLayout = root.findViewById(R.id.my_list_fragment_tab_layout);
        viewPager = root.findViewById(R.id.my_list_fragment_view_pager);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MyListPagerAdapter(getChildFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                AnalyticsTracker.getInstance().sendScreenView(pagerAdapter.getPageScreenName(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(App.getInstance(), R.color.whiteColor));
        tabLayout.setTabTextColors(ContextCompat.getColor(App.getInstance(), R.color.gray_text_color), ContextCompat.getColor(App.getInstance(), R.color.whiteColor));
        // Padding pushes the strip below the status bar, and its height grows by the same amount,
        // so it equals the status bar height plus the action bar height.
        tabLayout.setPaddingRelative(tabLayout.getPaddingStart(), App.getInstance().getStatusBarHeight(), tabLayout.getPaddingEnd(), tabLayout.getPaddingBottom());
        tabLayout.getLayoutParams().height = App.getInstance().getStatusBarHeight() + App.getInstance().getActionBarSize();
        selectTab(startTab);
    }

    /**
     * The position comes from selectTab, which only produces 0 or 1.
     */
    private void selectTabDelayed(int tabPosition) {
        TabLayout.Tab t = tabLayout.getTabAt(tabPosition);
        t.select();
    }
}
