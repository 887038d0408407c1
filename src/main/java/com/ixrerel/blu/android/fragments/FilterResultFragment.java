/*
 * Shows the results of a category filter in a grid. The four-argument constructor stores the
 * category path, the filter list and a year range in static fields. onCreateView wires the grid,
 * item clicks and the sort dialog, and onResume passes the stored criteria to createFilterQuery.
 * That static method picks a query shape from whether a filter list and both years are given and
 * whether the category is "/spor", sends an analytics event, and starts the async request. Its
 * response handler parses the result into the static list, binds a new FilterResultAdapter and
 * shows the count and the sort area.
 */
package com.ixrerel.blu.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.adapters.FilterResultAdapter;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.utils.BaseBackPressedListener;
import com.ixrerel.blu.android.utils.JsonMethodsForQuark;
import com.ixrerel.blu.android.utils.QuarkAsyncConnection;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.ixrerel.blu.android.utils.QuarkConnectionResponse;
import com.google.analytics.tracking.android.MapBuilder;
import com.syrelio.androidutil.MemoryMonitor;

import java.util.ArrayList;

public class FilterResultFragment extends Fragment {

    /**
     * The filter criteria are static, so each four-argument construction overwrites them, and the
     * no-argument constructor keeps whatever values were stored last.
     */
    private static String categoryMainPath;
    private static String filterList;
    private static String startDate;
    private static String endDate;
    public static TextView filterResultText;
    /**
     * Static so that the handler inside the static createFilterQuery can reach it; it is assigned
     * in onCreateView.
     */
    private static Context ctx;
    private static GridView filterResultGV;
    public static FragmentManager fm;


    /**
     * Replaced by each response; item clicks index into it, so it stays aligned with the adapter
     * built from it.
     */
    private static ArrayList<QuarkAssetView> assetsOfCollection = new ArrayList<QuarkAssetView>();
    /**
     * Assigned only in the response handler; the sort buttons call it, and they only become
     * reachable once that handler shows the sort area.
     */
    private static FilterResultAdapter gridViewAdapter;

    public static Button resultOrder;

    public static RelativeLayout sortArea;

    public FilterResultFragment(){

    }

    /**
     * Writing through "this." or through the class name sets the same static fields here, so the
     * values outlive this instance.
     */
    public FilterResultFragment(String categoryMainPath, String categoryGenreList, String startDate, String endDate) {
        this.categoryMainPath = categoryMainPath;
        FilterResultFragment.filterList = categoryGenreList;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IxreRelBLUApplication.setWhichFrag("FilterResult");

        HomeActivity.buttonFilter.setVisibility(View.GONE);

        // The title is a fixed literal here, not a string resource.
        HomeActivity.fragmentTitle.setText("Filtreleme Sonuç");

        final Activity activity = getActivity();
        HomeActivity baseActivity = (HomeActivity) activity;
        baseActivity.setOnBackPressedListener(new BaseBackPressedListener(activity));

        ctx = getActivity();

        fm = getFragmentManager();

        View rootView = inflater.inflate(R.layout.fragment_filter_result, container, false);

        // Logs heap usage each time the view is created.
        MemoryMonitor.logHeapMemory();

        filterResultGV = (GridView) rootView.findViewById(R.id.gv_filter_result);

        filterResultText = (TextView) rootView.findViewById(R.id.tv_filter_result_count);

        sortArea = (RelativeLayout) rootView.findViewById(R.id.rl_filter_sort_area);

        resultOrder = (Button) rootView.findViewById(R.id.bt_filter_result_sort);

        sortArea.setVisibility(View.INVISIBLE);



        // The factor is parsed from a string resource, so a non-numeric value throws
        // NumberFormatException. It scales the shorter screen side: a factor of 0.02 on a portrait
        // screen 1080 wide gives (int)21.6 = 21 pixels.
        float verticalSpacing = Float.parseFloat(ctx.getResources().getString(R.string.filterResultVerticalSpacing));

        // Portrait uses the portrait column count and landscape uses the landscape count; a square
        // screen matches neither branch and keeps the layout's own column count and spacing.
        if(HomeActivity.width < HomeActivity.height) {
            filterResultGV.setNumColumns(ctx.getResources().getInteger(R.integer.filterResultGridViewPortNumberColumns));
            filterResultGV.setVerticalSpacing((int)(HomeActivity.width * verticalSpacing));
        }

        if(HomeActivity.width > HomeActivity.height){
            filterResultGV.setNumColumns(ctx.getResources().getInteger(R.integer.filterResultGridViewLandNumberColumns));
            filterResultGV.setVerticalSpacing((int)(HomeActivity.height * verticalSpacing));
        }

        filterResultGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes assetsOfCollection, the same list the current adapter was built
                // from.
                HomePagesFragment.createQuarkAssetDetailRequest(assetsOfCollection.get(position));
                IxreRelBLUApplication.setFromFilterResult(true);
            }
        });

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
                        gridViewAdapter.notifyDataSetChangedForName();
                        sortOptions.dismiss();
                    }
                });

                sortByYear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gridViewAdapter.notifyDataSetChangedForYear();
                        sortOptions.dismiss();
                    }
                });

                sortByImdb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gridViewAdapter.notifyDataSetChangedForImdb();
                        sortOptions.dismiss();
                    }
                });

                goBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortOptions.dismiss();
                    }
                });

                // The minimum width is 80% of the shorter screen side; equal sides set no minimum.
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

    /**
     * Builds the query from the given criteria, falling back through the branches below. A null
     * categoryPath leaves the query empty, yet a request is still sent to API_URL followed by the
     * encoded empty string. A non-null categoryPath needs a non-null filterList, because equals is
     * called on it.
     */
    public static void createFilterQuery(String categoryPath, String filterList, String startDate, String endDate){

        String filterSearchQuery = "";

        // The leading character is dropped and the rest is split on "/", so "/a/b" becomes ["a",
        // "b"], and forfilter[1] supplies the analytics label. A null categoryPath gives an empty
        // array, and a non-null categoryPath must be non-empty here.
        String[] forfilter =  categoryPath != null ? categoryPath.substring(1, categoryPath.length()).split("/") : new String[0];

        if(categoryPath != null) {

            // An empty filter list restricts results only by category ancestor, content type and
            // the optional year range.
            if(filterList.equals("")) {

                // A year range is added only when both dates are non-null; with either one
                // missing, both are ignored.
                if(startDate == null || endDate == null) {

                    // Requires an ancestor whose SelfPath equals categoryPath plus a trailing
                    // slash, so "/a" gives "a/SelfPath eq '/a/'", and limits ContentType to
                    // HomeActivity.contentTypeForCategory, ordered by Title.
                    filterSearchQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                            QuarkConfigurations.ACTIVE_FILTER +
                            "Ancestors/any(a: a/SelfPath eq '" + categoryPath + "/')" +
                            "&" + QuarkConfigurations.QUERY +
                            "{ContentType:{$in:["+ HomeActivity.contentTypeForCategory +"]}}" +
                            "&" + QuarkConfigurations.ORDER_BY + "Title" +
                            "&" + QuarkConfigurations.FORMAT;

                    // The event's action is the current fragment title. Its label is forfilter[1]
                    // after literal word replacements, so "/a/yerli" yields the label "Yerli ". A
                    // one-segment path falls back to the fixed label "Hepsi".
                    HomeActivity.easyTracker.send(MapBuilder.createEvent("action_filter",
                            "" + IxreRelBLUApplication.getMyFragmentTitle(),
                            forfilter.length>1 ? forfilter[1].replace("yerli", "Yerli ").replace("yabanci", "Yabancı ") : "Hepsi", null).build());
                }

                // Appends an inclusive range on MadeYear; the dates are inserted unquoted, so
                // "1990" and "2000" give "MadeYear ge 1990 and MadeYear le 2000".
                if(startDate != null && endDate != null) {
                    filterSearchQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                            QuarkConfigurations.ACTIVE_FILTER +
                            "Ancestors/any(a: a/SelfPath eq '" + categoryPath + "/') and MadeYear ge " + startDate + " and MadeYear le " + endDate +
                            "&" + QuarkConfigurations.QUERY +
                            "{ContentType:{$in:["+ HomeActivity.contentTypeForCategory +"]}}" +
                            "&" + QuarkConfigurations.ORDER_BY + "Title" +
                            "&" + QuarkConfigurations.FORMAT;

                    HomeActivity.easyTracker.send(MapBuilder.createEvent("action_filter",
                            "" + IxreRelBLUApplication.getMyFragmentTitle(),
                            forfilter.length>1 ? forfilter[1].replace("yerli", "Yerli ").replace("yabanci", "Yabancı ") : "Hepsi", null).build());
                }
            }

            // A non-empty filter list adds a second condition: Path for "/spor" and Genres for any
            // other category.
            if(!filterList.equals("")){
                if(startDate == null || endDate == null) {
                    // Only the exact path "/spor" matches on Path. filterList is inserted verbatim
                    // into the $in array, so it must already be formatted as the array's items.
                    if(categoryPath.equals("/spor")){
                        filterSearchQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                                QuarkConfigurations.ACTIVE_FILTER +
                                "Ancestors/any(a: a/SelfPath eq '" + categoryPath + "/')" +
                                "&" + QuarkConfigurations.QUERY +
                                "{Path:{$in:[" + filterList + "]}, ContentType:{$in:["+ HomeActivity.contentTypeForCategory +"]}}" +
                                "&" + QuarkConfigurations.ORDER_BY + "Title" +
                                "&" + QuarkConfigurations.FORMAT;

                        // Drops two characters at each end and splits on "/": "'/s/x/'" becomes
                        // "s/x", then ["s", "x"], giving the label "x". filterList needs at least
                        // four characters, or substring throws.
                        String[] forSporfilter =  filterList.substring(2, filterList.length()-2).split("/");

                        HomeActivity.easyTracker.send(MapBuilder.createEvent("action_filter",
                                "" + IxreRelBLUApplication.getMyFragmentTitle(),
                                forSporfilter.length>1 ? forSporfilter[1].replace("'", "") : "Hepsi", null).build());

                    } else {
                        // All other categories match the filter list against Genres.
                        filterSearchQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                                QuarkConfigurations.ACTIVE_FILTER +
                                "Ancestors/any(a: a/SelfPath eq '" + categoryPath + "/')" +
                                "&" + QuarkConfigurations.QUERY +
                                "{Genres:{$in:[" + filterList + "]}, ContentType:{$in:["+ HomeActivity.contentTypeForCategory +"]}}" +
                                "&" + QuarkConfigurations.ORDER_BY + "Title" +
                                "&" + QuarkConfigurations.FORMAT;

                        // The label joins the replaced forfilter[1] with filterList stripped of
                        // single quotes. For "/a/yabanci" with "'x','y'" it gives "Yabancı x,y";
                        // with a one-segment path it is just "x,y".
                        HomeActivity.easyTracker.send(MapBuilder.createEvent("action_filter",
                                "" + IxreRelBLUApplication.getMyFragmentTitle(),
                                forfilter.length>1 ?
                                        forfilter[1].replace("yerli", "Yerli ").replace("yabanci", "Yabancı ") + filterList.replace("'", "")
                                        : "" + filterList.replace("'", ""), null).build());

                    }
                }

                // Same two shapes as above, with the MadeYear range added to the ancestor
                // condition.
                if(startDate != null && endDate != null) {
                    if(categoryPath.equals("/spor")){
                        filterSearchQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                                QuarkConfigurations.ACTIVE_FILTER +
                                "Ancestors/any(a: a/SelfPath eq '" + categoryPath + "/') and MadeYear ge " + startDate + " and MadeYear le " + endDate +
                                "&" + QuarkConfigurations.QUERY +
                                "{Path:{$in:[" + filterList + "]}, ContentType:{$in:["+ HomeActivity.contentTypeForCategory +"]}}" +
                                "&" + QuarkConfigurations.ORDER_BY + "Title" +
                                "&" + QuarkConfigurations.FORMAT;

                        String[] forSporfilter =  filterList.substring(2, filterList.length()-2).split("/");

                        HomeActivity.easyTracker.send(MapBuilder.createEvent("action_filter",
                                "" + IxreRelBLUApplication.getMyFragmentTitle(),
                                forSporfilter.length>1 ? forSporfilter[1].replace("'", "") : "Hepsi", null).build());

                    } else {
                        filterSearchQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                                QuarkConfigurations.ACTIVE_FILTER +
                                "Ancestors/any(a: a/SelfPath eq '" + categoryPath + "/') and MadeYear ge " + startDate + " and MadeYear le " + endDate +
                                "&" + QuarkConfigurations.QUERY +
                                "{Genres:{$in:[" + filterList + "]}, ContentType:{$in:["+ HomeActivity.contentTypeForCategory +"]}}" +
                                "&" + QuarkConfigurations.ORDER_BY + "Title" +
                                "&" + QuarkConfigurations.FORMAT;

                        HomeActivity.easyTracker.send(MapBuilder.createEvent("action_filter",
                                "" + IxreRelBLUApplication.getMyFragmentTitle(),
                                forfilter.length>1 ?
                                        forfilter[1].replace("yerli", "Yerli ").replace("yabanci", "Yabancı ") + filterList.replace("'", "")
                                        : "" + filterList.replace("'", ""), null).build());
                    }
                }
            }
        }

        // Each call creates its own connection, so every resume issues a new request.
        final QuarkAsyncConnection asyncConnection = new QuarkAsyncConnection();

        // The query is encoded with the application's allowed characters and appended to API_URL.
        String encodedQuery = Uri.encode(filterSearchQuery, IxreRelBLUApplication.ALLOWED_URI_CHARS);
        asyncConnection.execute(QuarkConfigurations.API_URL + encodedQuery);

        // Logs the unencoded query under the tag "&&&".
        Log.e("&&&", filterSearchQuery);

        asyncConnection.delegate = new QuarkConnectionResponse() {
            @Override
            public void QuarkConnectionFinish(String output) {

                // Uses the general asset parser, not the favorites parser, and replaces the static
                // list.
                assetsOfCollection = JsonMethodsForQuark.parseAssetViewJSON(output);

                gridViewAdapter = new FilterResultAdapter(ctx, assetsOfCollection);
                gridViewAdapter.notifyDataSetChanged();

                filterResultGV.setAdapter(gridViewAdapter);

                // The count comes first here, so 12 results read "12 <search_result>".
                filterResultText.setText(assetsOfCollection.size() + " " +
                        ctx.getResources().getString(R.string.search_result));

                // Showing the sort area makes sorting reachable only after gridViewAdapter has
                // been assigned above.
                sortArea.setVisibility(View.VISIBLE);

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        IxreRelBLUApplication.activityResumed();

        IxreRelBLUApplication.setWhichFrag("FilterResult");

        // Every resume reruns the query with the stored static criteria, so returning to this
        // fragment fetches the results again and rebinds the grid.
        createFilterQuery(categoryMainPath, filterList, startDate, endDate);

    }

    @Override
    public void onPause() {
        super.onPause();

        IxreRelBLUApplication.activityPaused();

        // Reports the pause and clears the marker that onResume and onCreateView set.
        IxreRelBLUApplication.setWhichFrag(null);

    }
}
