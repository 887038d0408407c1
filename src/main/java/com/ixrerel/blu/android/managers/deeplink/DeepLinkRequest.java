/*
 * Maps an incoming deep-link Uri to a PageRoute once, when the request is built, and keeps both
 * for callers in the same package. The constructor stores the Uri and then runs the route
 * matching, so getDestination reflects the path at that moment. The Uri is not reassigned
 * afterwards. getWebUrl rebuilds a web address from the path alone, while isWatchPage looks only
 * at the final path segment.
 */
package com.ixrerel.blu.android.managers.deeplink;

import android.net.Uri;

import com.ixrerel.blu.android.interfaces.FragmentNavigator.PageRoute;

public class DeepLinkRequest {
    private Uri uri;
    private PageRoute destination;

    /**
     * Package-private, so only deeplink code creates requests. A null Uri is accepted and leaves
     * destination null.
     */
    DeepLinkRequest(Uri uri) {
        this.uri = uri;
        resolveDestination();
    }

    // Picks the first route whose pattern matches the path, falling back to the home page.
    private void resolveDestination() {
        // When the Uri or its path is null, no branch runs and destination stays null rather than
        // HomePage, so callers of getDestination must handle null.
        if (uri != null && uri.getPath() != null) {
            // String.matches requires the whole path to match. Where two patterns accept the same
            // path, the earlier branch wins, so order matters: for example SERIES_DETAIL is tried
            // before Series, and each localized variant after its base route.
            if (uri.getPath().matches(PageRoute.LiveTv.getPathRegex())) {
                destination = PageRoute.LiveTv;
            } else if (uri.getPath().matches(PageRoute.SERIES_DETAIL.getPathRegex())) {
                destination = PageRoute.SERIES_DETAIL;
            } else if (uri.getPath().matches(PageRoute.MOVIE_DETAIL.getPathRegex())) {
                destination = PageRoute.MOVIE_DETAIL;
            } else if (uri.getPath().matches(PageRoute.OTHER_DETAIL.getPathRegex())) {
                destination = PageRoute.OTHER_DETAIL;
            } else if (uri.getPath().matches(PageRoute.Series.getPathRegex())) {
                destination = PageRoute.Series;
            } else if (uri.getPath().matches(PageRoute.Movies.getPathRegex())) {
                destination = PageRoute.Movies;
            } else if (uri.getPath().matches(PageRoute.Documentary.getPathRegex())) {
                destination = PageRoute.Documentary;
            } else if (uri.getPath().matches(PageRoute.Child.getPathRegex())) {
                destination = PageRoute.Child;
            } else if (uri.getPath().matches(PageRoute.Discovery.getPathRegex())) {
                destination = PageRoute.Discovery;
            } else if (uri.getPath().matches(PageRoute.DownloadableContents.getPathRegex())) {
                destination = PageRoute.DownloadableContents;
            } else if (uri.getPath().matches(PageRoute.TVODHomePage.getPathRegex())) {
                destination = PageRoute.TVODHomePage;
            } else if (uri.getPath().matches(PageRoute.MyDownloaded.getPathRegex())) {
                destination = PageRoute.MyDownloaded;
            } else if (uri.getPath().matches(PageRoute.MyWatchList.getPathRegex())) {
                destination = PageRoute.MyWatchList;
            } else if (uri.getPath().matches(PageRoute.MyRents.getPathRegex())) {
                destination = PageRoute.MyRents;
            } else if (uri.getPath().matches(PageRoute.MyAccount.getPathRegex())) {
                destination = PageRoute.MyAccount;
            } else if (uri.getPath().matches(PageRoute.OPERATOR_LOGIN.getPathRegex())) {
                destination = PageRoute.OPERATOR_LOGIN;
            } else if (uri.getPath().matches(PageRoute.PIN_RESET.getPathRegex())) {
                destination = PageRoute.PIN_RESET;
            } else if (uri.getPath().matches(PageRoute.PIN_RESET_INT.getPathRegex())) {
                destination = PageRoute.PIN_RESET_INT;
            } else if (uri.getPath().matches(PageRoute.PIN_RESET_AR.getPathRegex())) {
                destination = PageRoute.PIN_RESET_AR;
            } else if (uri.getPath().matches(PageRoute.APP_REDIRECT.getPathRegex())) {
                destination = PageRoute.APP_REDIRECT;
            } else if (uri.getPath().matches(PageRoute.APP_REDIRECT_INT.getPathRegex())) {
                destination = PageRoute.APP_REDIRECT_INT;
            } else if (uri.getPath().matches(PageRoute.APP_REDIRECT_AR.getPathRegex())) {
                destination = PageRoute.APP_REDIRECT_AR;
            } else if (uri.getPath().matches(PageRoute.CONTENT_LIST_DETAIL.getPathRegex())) {
                destination = PageRoute.CONTENT_LIST_DETAIL;
            } else if (uri.getPath().matches(PageRoute.CONTENT_LIST_DETAIL_INT.getPathRegex())) {
                destination = PageRoute.CONTENT_LIST_DETAIL_INT;
            } else if (uri.getPath().matches(PageRoute.CONTENT_LIST_DETAIL_AR.getPathRegex())) {
                destination = PageRoute.CONTENT_LIST_DETAIL_AR;
            } else {
                // Any non-null path that none of the patterns accept lands here.
                destination = PageRoute.HomePage;
            }
        }
    }

    Uri getUri() {
        return uri;
    }

    PageRoute getDestination() {
        return destination;
    }

    String getWebUrl() {
        // Only the path is appended, so any query or fragment is dropped. getUri() is used without
        // a null check, so this needs a request built with a non-null Uri.
        return "https://www.streamapp.example" + getUri().getPath();
    }

    // True when the last path segment ends with "-izle" or "-watch".
    boolean isWatchPage() {
        // The size check guards getLastPathSegment. The regex also rejects any segment containing
        // a dot: "show-izle" matches, but "show.v2-izle" and "show-izle.html" do not.
        return uri != null && uri.getPathSegments().size() > 0 && uri.getLastPathSegment().matches("[^.]+(-izle|-watch)$");
    }
}
