/*
 * Gives the My List pager two fixed tabs and, for each position, its fragment, localized title and
 * analytics screen name.
 */
package app.ui.pager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.MyDownloadedFragment;

import app.ui.MyWatchListFragment;

/**
 * The My List tabs: the watch list first, then the downloads.
 */
public class MyListPagerAdapter extends FragmentStatePagerAdapter {

    public static final int TAB_WATCH_LIST = 0;
    public static final int TAB_DOWNLOADS = 1;

    public MyListPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than TAB_DOWNLOADS, including out-of-range ones, gives the watch
        // list.
        if (position == TAB_DOWNLOADS) {
            return MyDownloadedFragment.newInstance();
        }
        return MyWatchListFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Matches the two tab constants.
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == TAB_DOWNLOADS) {
            return App.getInstance().getLocalizedResources().getString(R.string.my_list_tab_downloads);
        }
        return App.getInstance().getLocalizedResources().getString(R.string.my_list_tab_watch_list);
    }

    /**
     * The analytics screen name of the tab at position.
     */
    public String getPageScreenName(int position) {
        if (position == TAB_DOWNLOADS) {
            // Unlike the titles, read through the app's getString instead of
            // getLocalizedResources.
            return App.getInstance().getString(R.string.ga_screen_name_my_downloads);
        }
        return App.getInstance().getString(R.string.ga_screen_name_my_list);
    }
}
