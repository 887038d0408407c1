/*
 * Defines the navigation contract, in which a host implements navigateTo with a PageRoute. Each
 * route pairs a MenuGroup, which supplies the bottom-navigation item id, with a path regex for
 * matching URLs. Routes cross a Bundle as their ordinal under the interface's class name, using
 * attachTo to write and detachFrom to read.
 */
package com.ixrerel.blu.android.interfaces;

import android.os.Bundle;

import androidx.annotation.IdRes;

import com.ixrerel.blu.android.R;

public interface FragmentNavigator {

    enum PageRoute {

        /**
         * Each string is a regex whose alternatives are separated by "|". For example, HomePage
         * lists "/", "/int" and "/ar-en".
         */
        HomePage(MenuGroup.Explore, "/|/int|/ar-en"),
        Series(MenuGroup.Explore, "(/int/|/)(dizi)|/ar-en/turkish-series"),
        Movies(MenuGroup.Explore, "(/int/|/)(film)"),
        Discovery(MenuGroup.Explore, "(/int/|/)(discovery)"),
        Documentary(MenuGroup.Explore, "(/int/|/)(belgesel)"),
        Child(MenuGroup.Explore, "(/int/|/)(cocuk)"),
        DownloadableContents(MenuGroup.Explore, "(/int/|/)(indir)"),
        TVODHomePage(MenuGroup.Explore, "(/int/|/)(kirala)"),

        MyDownloaded(MenuGroup.MyList, "(/int/|/)(indirdiklerim)"),
        MyWatchList(MenuGroup.MyList, "(/int/|/)(izleme-listem)|/ar-en/account/watchlist"),
        MyRents(MenuGroup.MyList, "(/int/|/)(kiraladiklarim)"),

        /**
         * The trailing (.*) lets any suffix follow the live path.
         */
        LiveTv(MenuGroup.LiveTv, "((/int/|/)(canli-yayin))(.*)"),

        MyAccount(MenuGroup.Account, "(/int/|/)(hesabim)|/ar-en/account"),

        /**
         * Detail patterns need two segments after the prefix, and [^.]+ excludes dots from each
         * segment.
         */
        MOVIE_DETAIL(MenuGroup.Detail, "((/int/|/)(filmler/)[^.]+/|/ar-en/movies/[^.]+/)[^.]+"),
        SERIES_DETAIL(MenuGroup.Detail, "((/int/|/)(diziler/)[^.]+/|/ar-en/series/[^.]+/)[^.]+"),
        OTHER_DETAIL(MenuGroup.Detail, "(/int/|/)(cocuk/|belgesel/|bagimsiz/)[^.]+(/)[^.]+"),

        OPERATOR_LOGIN(MenuGroup.Login, "/operator-login"),

        PIN_RESET(MenuGroup.WhoWatch, "/pinimi-unuttum"),
        PIN_RESET_INT(MenuGroup.WhoWatch, "/int/pinimi-unuttum"),
        PIN_RESET_AR(MenuGroup.WhoWatch, "/ar-en/forgot-pin"),

        APP_REDIRECT(MenuGroup.WhoWatch, "/app-redirect"),
        APP_REDIRECT_INT(MenuGroup.WhoWatch, "/int/app-redirect"),
        APP_REDIRECT_AR(MenuGroup.WhoWatch, "/ar-en/app-redirect"),

        CONTENT_LIST_DETAIL(MenuGroup.Detail, "/liste/.*"),
        CONTENT_LIST_DETAIL_INT(MenuGroup.Detail, "/int/liste/.*"),
        CONTENT_LIST_DETAIL_AR(MenuGroup.Detail, "/ar-en/list/.*");

        /**
         * Maps each group to a navigation menu item id; Detail, Login and WhoWatch use 0 because
         * they have no menu item.
         */
        enum MenuGroup {
            Explore(R.id.navigation_explore),
            MyList(R.id.navigation_my_list),
            Search(R.id.navigation_search),
            LiveTv(R.id.navigation_canli_tv),
            Account(R.id.navigation_my_account),
            Detail(0),
            Login(0),
            WhoWatch(0);

            @IdRes private int navigationID;

            MenuGroup(@IdRes int navigationID) {
                this.navigationID = navigationID;
            }

            @IdRes
            public int getNavigationID() { return navigationID; }
        }

        /**
         * The interface's fully qualified class name is used as the Bundle key.
         */
        private static final String name = FragmentNavigator.class.getName();
        private MenuGroup menuGroup;
        private String pathRegex;

        PageRoute(MenuGroup menuGroup, String pathRegex) {
            this.menuGroup = menuGroup;
            this.pathRegex = pathRegex;
        }

        /**
         * Returns null when the bundle is null or lacks the key. Ordinals follow declaration
         * order, so reordering constants changes what saved bundles decode to.
         */
        public static PageRoute detachFrom(Bundle bundle) {
            if (bundle != null && bundle.containsKey(name))
                return PageRoute.values()[ bundle.getInt(name, -1) ];
            return null;
        }

        /**
         * Writes only the ordinal; detachFrom turns it back into a constant.
         */
        public void attachTo(Bundle bundle) {
            bundle.putInt(name, this.ordinal());
        }

        /**
         * Delegates to the group, giving 0 for Detail, Login and WhoWatch routes.
         */
        @IdRes
        public int getNavigationId() { return menuGroup.getNavigationID(); }

        public String getPathRegex() { return pathRegex; }
    }

    void navigateTo(PageRoute route);
}
