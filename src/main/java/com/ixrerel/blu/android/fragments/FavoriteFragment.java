/*
 * Shows the signed-in user's favorite assets in a list. onCreateView sets up the shared
 * HomeActivity header, wires the list and the sort button, and requests the favorites from the
 * remote API when the local database holds a user. When the async response arrives, the parsed
 * list replaces the static favoriteList, each asset id is written to the local favorites table,
 * and a new SearchResultAdapter is bound and the count shown. The views, adapter and list are
 * static fields, so the click and sort handlers read whatever the latest response stored.
 */
package com.ixrerel.blu.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.adapters.SearchResultAdapter;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.utils.BaseBackPressedListener;
import com.ixrerel.blu.android.utils.JsonMethodsForQuark;
import com.ixrerel.blu.android.utils.QuarkAsyncConnection;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.ixrerel.blu.android.utils.QuarkConnectionResponse;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment {

    /**
     * The view fields are static and reassigned in every onCreateView, so they refer to the views
     * of the most recently created instance.
     */
    public static TextView favoriteResultText;
    public static ListView favoriteListView;
    /**
     * Recreated in onCreateView; the response handler uses it both to look up the stored user and
     * to record each favorite.
     */
    private static MyDbSQLite db;
    public Context ctx;
    public static FragmentManager fm;
    public static SearchResultAdapter favoriteListAdapter;

    public static Button resultOrder;

    /**
     * Starts empty and is replaced, not appended to, by each response; item clicks index into it,
     * so it must hold the same items as the adapter bound to the list.
     */
    public static ArrayList<QuarkAssetView> favoriteList = new ArrayList<QuarkAssetView>();

    /**
     * Holds the sort button; it stays hidden until a response has been parsed, which is also when
     * favoriteListAdapter is first assigned.
     */
    public static RelativeLayout sortArea;

    public FavoriteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The logo, title and filter button are static HomeActivity views shared by every
        // fragment, so each fragment sets their visibility for itself.
        HomeActivity.logo.setVisibility(View.INVISIBLE);
        HomeActivity.fragmentTitle.setVisibility(View.VISIBLE);
        // Marks which fragment is showing; onResume sets it again and onPause clears it to null.
        IxreRelBLUApplication.setWhichFrag("Favorite");
        HomeActivity.buttonFilter.setVisibility(View.GONE);

        final Activity activity = getActivity();
        HomeActivity baseActivity = (HomeActivity) activity;
        // Casts the host to HomeActivity, so any other host activity throws ClassCastException
        // here.
        baseActivity.setOnBackPressedListener(new BaseBackPressedListener(activity));

        ctx = getActivity();

        fm = getFragmentManager();

        db = new MyDbSQLite(ctx);

        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        HomeActivity.fragmentTitle.setText(ctx.getResources().getString(R.string.setting_favorites));

        favoriteListView = (ListView) rootView.findViewById(R.id.list_favourite);

        favoriteResultText = (TextView) rootView.findViewById(R.id.tv_favorite_result_count);

        sortArea = (RelativeLayout) rootView.findViewById(R.id.rl_favorite_sort_area);

        resultOrder = (Button) rootView.findViewById(R.id.bt_favorite_result_sort);

        sortArea.setVisibility(View.INVISIBLE);

        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes favoriteList, which is the same list handed to the adapter in
                // the response handler.
                HomePagesFragment.createQuarkAssetDetailRequest(favoriteList.get(position));
                // Set after the detail request starts, so other code can tell that the detail was
                // opened from favorites.
                IxreRelBLUApplication.setFromFavoriteResult(true);
            }
        });

        final QuarkAsyncConnection asyncConnection = new QuarkAsyncConnection();
        asyncConnection.delegate = new QuarkConnectionResponse() {
            @Override
            public void QuarkConnectionFinish(String output) {
                favoriteList = JsonMethodsForQuark.parseFavoriteAssetViewJSON(output);

                for(int i =0; i<favoriteList.size(); i++){
                    // Each parsed asset id is stored under the current user's id; db.getUser() is
                    // called again on every pass.
                    db.addToFavorite(db.getUser().getUserId(), favoriteList.get(i).getAssetQuarkId());
                }

                // A fresh adapter is built for each response instead of refreshing the old one.
                favoriteListAdapter = new SearchResultAdapter(ctx, favoriteList);
                favoriteListView.setAdapter(favoriteListAdapter);

                favoriteListAdapter.notifyDataSetChanged();

                // The count text is joined as resource text, space, count, space, second resource
                // text; with 3 favorites it reads "<favorite_result> 3 <favorite_result_rest>".
                favoriteResultText.setText(
                        ctx.getResources().getString(R.string.favorite_result) +
                                " " +
                                favoriteList.size() +
                                " " +
                                ctx.getResources().getString(R.string.favorite_result_rest));

                sortArea.setVisibility(View.VISIBLE);

            }
        };

        // Without a stored user no request is sent, so the list stays empty and the sort area
        // stays hidden.
        if(db.getUser() != null) {
            // Joins the preferences path, the favorite marker, "&" plus the user parameter and id,
            // and "&" plus the format parameter.
            String favoriteSearchQuery = QuarkConfigurations.USER_PREFERENCES +
                    QuarkConfigurations.FAVORITE +
                    "&" + QuarkConfigurations.USER + db.getUser().getUserId() +
                    "&" + QuarkConfigurations.FORMAT;

            // Characters in ALLOWED_URI_CHARS pass through unescaped; the result is appended to
            // API_URL.
            String encodedAssetViewListQuery = Uri.encode(favoriteSearchQuery, IxreRelBLUApplication.ALLOWED_URI_CHARS);

            asyncConnection.execute(QuarkConfigurations.API_URL + encodedAssetViewListQuery);
        }

        resultOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog sortOptions = new AlertDialog.Builder(new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog)).create();
                sortOptions.setCancelable(true);

                View sortDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sort, null);
                Button sortByName = (Button) sortDialogView.findViewById(R.id.bt_dialog_sort_name);
                Button sortByYear = (Button) sortDialogView.findViewById(R.id.bt_dialog_sort_year);
                Button sortByImdb = (Button) sortDialogView.findViewById(R.id.bt_dialog_sort_imdb);
                Button goBack = (Button) sortDialogView.findViewById(R.id.bt_dialog_sort_back);

                sortByName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each sort button calls the adapter's matching notify method and then
                        // closes the dialog.
                        favoriteListAdapter.notifyDataSetChangedForName();
                        sortOptions.dismiss();
                    }
                });

                sortByYear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favoriteListAdapter.notifyDataSetChangedForYear();
                        sortOptions.dismiss();
                    }
                });

                sortByImdb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favoriteListAdapter.notifyDataSetChangedForImdb();
                        sortOptions.dismiss();
                    }
                });

                goBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortOptions.dismiss();
                    }
                });

                // The minimum width is 80% of the shorter screen side: 1920x1080 in landscape
                // gives (int)(1080*0.8) = 864. When width equals height, neither branch runs and
                // no minimum width is set.
                if(HomeActivity.width > HomeActivity.height) {
                    sortDialogView.setMinimumWidth((int)(HomeActivity.height*0.8));
                }

                if(HomeActivity.width < HomeActivity.height) {
                    sortDialogView.setMinimumWidth((int)(HomeActivity.width*0.8));
                }

                sortOptions.setView(sortDialogView);
                sortOptions.show();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the application before restoring the fragment marker.
        IxreRelBLUApplication.activityResumed();

        IxreRelBLUApplication.setWhichFrag("Favorite");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause and clears the marker, so no fragment is recorded while this one is
        // paused.
        IxreRelBLUApplication.activityPaused();

        IxreRelBLUApplication.setWhichFrag(null);

    }
}
