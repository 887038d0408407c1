/*
 * Turns JSON text from a content service into the app's model objects: menu items, home-page rows,
 * asset cards, asset details, seasons, episodes, genre names and a user or error result.
 * parseMainPagesJSON does the most work. It reads a page template, builds a query URL for each row
 * from QuarkConfigurations fragments, and may fetch the spor genre list over the network through
 * createSporGenreListFromJSON. While parsing, the methods write shared static state in
 * HomeActivity and in sporGenreContentType, so the order of calls matters. Most parsers catch
 * JSONException, print it and return what they built so far, which can be null, empty or partial.
 */
package com.ixrerel.blu.android.utils;

import android.net.Uri;
import android.util.Log;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.models.AssetQuark;
import com.ixrerel.blu.android.models.CategoriesMenuItem;
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.models.QuarkCollection;
import com.ixrerel.blu.android.models.QuarkEpisodeView;
import com.ixrerel.blu.android.models.QuarkSeasonView;
import com.ixrerel.blu.android.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static parsing helpers, apart from the public static field below and the HomeActivity
 * fields that parseMainPagesJSON writes. Each method takes one response body and returns models;
 * none of them keep a reference to their input.
 */
public class JsonMethodsForQuark {

    /**
     * Holds the ContentType of the last entry read by createSporGenreListFromJSON.
     * parseMainPagesJSON reads it right after calling that method, to tag each spor genre row. It
     * is shared mutable static state, so a later call to createSporGenreListFromJSON replaces the
     * value for every reader.
     */
    public static String sporGenreContentType = "";
    
    /**
     * Reads the menu from the first region of the template and returns one CategoriesMenuItem per
     * control. It returns null if parsing fails before the list is created, and a partial list if
     * a later control is malformed.
     */
    public static ArrayList<CategoriesMenuItem> parseMenuJSON(String json) {

        ArrayList<CategoriesMenuItem> categoryArr = null;
        
        try {
            JSONObject mJsonObj = new JSONObject(json);
            // Template is read as a string and then parsed again as its own JSONObject, rather
            // than read with getJSONObject.
            JSONObject mInnerJsonObj = new JSONObject(mJsonObj.getString("Template"));
            JSONArray mInnerInnerJsonArr = mInnerJsonObj.getJSONArray("Regions");
            // The menu always comes from region index 0; parseMainPagesJSON reads its rows from
            // region index 1 of the same kind of template. An empty Regions array throws
            // JSONException here, so the method returns null.
            JSONObject mInnerInnerInnerJsonObj = mInnerInnerJsonArr.getJSONObject(0);
            JSONArray mInnerInnerInnerInnerJsonArr = mInnerInnerInnerJsonObj.getJSONArray("Controls");

            categoryArr = new ArrayList<CategoriesMenuItem>();

            // Each control becomes exactly one item, even if its Properties array is empty, in
            // which case every field of that item stays unset.
            for (int i=0; i < mInnerInnerInnerInnerJsonArr.length(); i++) {

                JSONObject innerJsonObj = mInnerInnerInnerInnerJsonArr.getJSONObject(i);
                JSONArray innerInnerJsonArr = innerJsonObj.getJSONArray("Properties");
                CategoriesMenuItem categoryItem = new CategoriesMenuItem();

                // Properties are matched by position, not by name. Entry 0 is the title, 1 the
                // indeks title, 2 the target id, 3 the icon URL and 4 the URL. Entries from index
                // 5 on are read but ignored, and a short array leaves the later fields unset.
                // Reordering the server's Properties array therefore shifts values into the wrong
                // setters.
                for (int j = 0; j < innerInnerJsonArr.length(); j++) {

                    JSONObject innerInnerInnerJsonObj = innerInnerJsonArr.getJSONObject(j);
                    // Each property must carry a Value. A missing one throws, which ends the whole
                    // parse and drops the current item, because it has not yet been added.
                    String value = innerInnerInnerJsonObj.getString("Value");

                    if(j == 0) categoryItem.setTitle(value);
                    if(j == 1) categoryItem.setIndeksTitle(value);
                    if(j == 2) categoryItem.setTargetId(value);
                    if(j == 3) categoryItem.setIconUrl(value);
                    if(j == 4) categoryItem.setUrl(value);
                }

                categoryArr.add(categoryItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();  
        }

        return categoryArr;
    }
    
    /**
     * Builds the home-page rows from region index 1 of a page template. Each control is turned
     * into a QuarkCollection whose collection query is a URL string, built from the control's
     * Properties and the page's main path. It also resets and refills
     * HomeActivity.categoryMainPath, categoryGenreList and contentTypeForCategory, which other
     * code reads afterwards.
     */
    public static ArrayList<QuarkCollection> parseMainPagesJSON(String json) {

    	ArrayList<QuarkCollection> collectionArr = null;
    	String mainPagePath = null;
    	
        try {
        	// mainPagePath is still null here, so this clears any main path left over from an
        	// earlier page before parsing starts. categoryGenreList is likewise replaced with a
        	// fresh empty list.
        	HomeActivity.categoryMainPath = mainPagePath;
        	HomeActivity.categoryGenreList = new ArrayList<String>();
            JSONObject mJsonObj = new JSONObject(json);
            
            JSONArray relationJsonArr = mJsonObj.getJSONArray("Relations");
            
            // Only the first relation is used. Its IxName is prefixed with a slash, so an IxName
            // of abc gives "/abc". With no relations, mainPagePath stays null and every row query
            // below takes its site-wide form.
            if(relationJsonArr.length() > 0)
            {
            	JSONObject mainPagePathJsonObj = relationJsonArr.getJSONObject(0);
            	mainPagePath = "/" + mainPagePathJsonObj.getString("IxName");
             	HomeActivity.categoryMainPath = mainPagePath;
            }
            
            JSONObject mInnerJsonObj = new JSONObject(mJsonObj.getString("Template"));
            JSONArray mInnerInnerJsonArr = mInnerJsonObj.getJSONArray("Regions");
            // Rows come from the second region. A template with fewer than two regions throws
            // JSONException, and the method then returns null because collectionArr has not been
            // created yet.
            JSONObject mInnerInnerInnerJsonObj = mInnerInnerJsonArr.getJSONObject(1);
            JSONArray mInnerInnerInnerInnerJsonArr = mInnerInnerInnerJsonObj.getJSONArray("Controls");

            collectionArr = new ArrayList<QuarkCollection>();

            // Each control's IxName picks a row kind. The checks are independent ifs, so a control
            // whose name matches none of them adds nothing, and no control can match more than
            // one.
            for (int i=0; i < mInnerInnerInnerInnerJsonArr.length(); i++) {

                JSONObject innerJsonObj = mInnerInnerInnerInnerJsonArr.getJSONObject(i);
                String collectionType = innerJsonObj.getString("IxName");
                // IsViewContainer and Properties are required on every control, even kinds that
                // are skipped. A missing one throws and stops parsing of all the remaining
                // controls.
                boolean isViewContainer = innerJsonObj.getBoolean("IsViewContainer");
                JSONArray innerInnerJsonArr = innerJsonObj.getJSONArray("Properties");
                if(collectionType.equals("EditorChoices")) {
                    QuarkCollection collectionItem = new QuarkCollection();
                    collectionItem.setQuarkType("EditorChoices");

                    // For view containers, each ContentViews entry is turned into a map by
                    // JsonHelper.toMap and stored on the item. These stored maps are what
                    // parsePromoViewJSON later accepts as its input.
                    if(isViewContainer){
                        JSONArray contentViewJsonArr = innerJsonObj.getJSONArray("ContentViews");
                        ArrayList<Object> arr = new ArrayList<Object>();
                        for(int a=0; a<contentViewJsonArr.length(); a++) {
                            JSONObject contentViewJsonObj = contentViewJsonArr.getJSONObject(a);

                            arr.add(JsonHelper.toMap(contentViewJsonObj));
                        }
                        collectionItem.setQueryHashMapResultList(arr);
                    }

                    for (int j = 0; j < innerInnerJsonArr.length(); j++) {

                        JSONObject innerInnerInnerJsonObj = innerInnerJsonArr.getJSONObject(j);
                        String ixName = innerInnerInnerJsonObj.getString("IxName");

                        if(ixName.equals("Title")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setTitle(value);
                        }
                        if(ixName.equals("IxName")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setIndexName(value);
                        }
                        if(ixName.equals("View")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setGorunum(value);
                        }
                        if(ixName.equals("Class")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setSinif(value);
                        }
                        if(ixName.equals("Count")) {
                            int value = innerInnerInnerJsonObj.getInt("Value");
                            collectionItem.setAssetCount(value);
                        }
                        // Only entries whose Selected flag is true are kept, in array order. The
                        // joined type string is also published to
                        // HomeActivity.contentTypeForCategory, which the spor genre rows at the
                        // end of this method put into their queries. If several EditorChoices
                        // controls appear, the last one's types win.
                        if(ixName.equals("Types")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");

                            ArrayList<String> typeList = new ArrayList<String>();

                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if(selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("IxName");
                                    typeList.add(value);
                                }
                            }

                            collectionItem.setTypeList(typeList);
                            HomeActivity.contentTypeForCategory = collectionItem.getTypeListString();
                        }
                        // If several values are selected, each one overwrites the previous, so the
                        // last selected value becomes the order.
                        if(ixName.equals("OrderBy")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");

                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if(selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("IxName");
                                    collectionItem.setOrderBy(value);
                                }
                            }
                        }
                    }
                    // EditorChoices rows get a fixed "/date" query instead of a built URL. It is
                    // set after the property loop, so no property can change it.
                    collectionItem.setCollectionQuery("/date");
                    collectionArr.add(collectionItem);
                }
                // Collection rows collect a count, a path, types and an order, then choose one of
                // three query forms after the loop. assetCount and orderBy default to 0 and an
                // empty string, so a control without Count or OrderBy still yields a query, with a
                // top of 0 and an empty order.
                if(collectionType.equals("Collection")) {
                    QuarkCollection collectionItem = new QuarkCollection();
                    collectionItem.setQuarkType("Collection");
                    int assetCount = 0;
                    String orderBy = "";

                    for (int j = 0; j < innerInnerJsonArr.length(); j++) {

                        JSONObject innerInnerInnerJsonObj = innerInnerJsonArr.getJSONObject(j);
                        String ixName = innerInnerInnerJsonObj.getString("IxName");
                        if(ixName.equals("Title")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setTitle(value);
                        }
                        if(ixName.equals("Count")) {
                            int value = innerInnerInnerJsonObj.getInt("Value");
                            collectionItem.setAssetCount(value);
                            // The count is kept in a local as well as on the item, because the
                            // query below uses the local variable.
                            assetCount = value;
                        }
                        if(ixName.equals("Path")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setPath(value);
                        }
                        if(ixName.equals("Types")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");

                            ArrayList<String> typeList = new ArrayList<String>();

                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if (selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("IxName");
                                    typeList.add(value);
                                }
                            }

                            collectionItem.setTypeList(typeList);
                        }
                        if(ixName.equals("OrderBy")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");

                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if(selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("IxName");
                                    collectionItem.setOrderBy(value);
                                    orderBy = value;
                                }
                            }
                        }
                    }
                        // With a non-empty Path, the query filters to items that have an ancestor
                        // whose SelfPath equals that path exactly. Unlike the main-path forms
                        // below, no trailing slash is added, so the Path value must already match
                        // a stored SelfPath.
                        if(collectionItem.getPath()!=null && !collectionItem.getPath().equals("")) {
                            collectionItem.setCollectionQuery(QuarkConfigurations.SUPER_CONTENTS_URL +
                                    QuarkConfigurations.ACTIVE_FILTER + "Ancestors/any(a: a/SelfPath eq '" + collectionItem.getPath() + "')" +
                                    "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:[" + collectionItem.getTypeListString() + "]}}" +
                                    "&" + QuarkConfigurations.SELECT + "_Id,ContentType,Title,Path,IxName,Ancestors/SelfPath,Files/id" +
                                    "&$expand=Files,Ancestors" +
                                    "&" + QuarkConfigurations.TOP + assetCount + "&" + QuarkConfigurations.ORDER_BY + orderBy +
                                    "&" + QuarkConfigurations.FORMAT);
                        }
                        // This check is the exact complement of the one above, so exactly one
                        // query branch runs for each Collection row.
                        if(collectionItem.getPath()==null || collectionItem.getPath().equals("")) {
                            // With no main path, the query covers all content of the selected
                            // types, minus any item that has an ancestor with the SelfPath given
                            // in the literal.
                            if(mainPagePath == null) {
                                collectionItem.setCollectionQuery(QuarkConfigurations.SUPER_CONTENTS_URL +
                                        QuarkConfigurations.ACTIVE + QuarkConfigurations.QUERY + "{ContentType:{$in:[" + collectionItem.getTypeListString() + "]}, 'Ancestors.SelfPath':{$ne:'/yetiskin/'}}" +
                                        "&" + QuarkConfigurations.SELECT + "_Id,ContentType,Title,Path,IxName,Ancestors/SelfPath,Files/id" +
                                        "&$expand=Files,Ancestors" +
                                        "&" + QuarkConfigurations.TOP + assetCount + "&" + QuarkConfigurations.ORDER_BY + orderBy +
                                        "&" + QuarkConfigurations.FORMAT);
                            }
                            // With a main path, the filter appends a trailing slash, so "/abc"
                            // matches ancestors whose SelfPath is "/abc/".
                            if(mainPagePath != null) {
                                collectionItem.setCollectionQuery(QuarkConfigurations.SUPER_CONTENTS_URL +
                                        QuarkConfigurations.ACTIVE_FILTER + "Ancestors/any(a: a/SelfPath eq '" + mainPagePath + "/')" +
                                        "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:[" + collectionItem.getTypeListString() + "]}}" +
                                        "&" + QuarkConfigurations.SELECT + "_Id,ContentType,Title,Path,IxName,Ancestors/SelfPath,Files/id" +
                                        "&$expand=Files,Ancestors" +
                                        "&" + QuarkConfigurations.TOP + assetCount + "&" + QuarkConfigurations.ORDER_BY + orderBy +
                                        "&" + QuarkConfigurations.FORMAT);
                            }

                        }
                    	// The row is added even if no query branch produced a URL, which cannot
                    	// happen here because the two Path checks together cover every case.
                    	collectionArr.add(collectionItem);
                        Log.e(collectionItem.getTitle(), collectionItem.getCollectionQuery());
                }
                // MostViewed rows use the MOST_VIEWED fragment instead of the contents search.
                // Their Count goes only into the query and is not stored on the item, and no order
                // is read.
                if(collectionType.equals("MostViewed")) {
                    QuarkCollection collectionItem = new QuarkCollection();
                    collectionItem.setQuarkType("MostViewed");

                    int assetCount = 0;

                    for (int j = 0; j < innerInnerJsonArr.length(); j++) {

                        JSONObject innerInnerInnerJsonObj = innerInnerJsonArr.getJSONObject(j);

                        String ixName = innerInnerInnerJsonObj.getString("IxName");

                        if(ixName.equals("Title")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setTitle(value);
                        }
                        if(ixName.equals("Count")) {
                            int value = innerInnerInnerJsonObj.getInt("Value");
                            assetCount = value;
                        }
                        if(ixName.equals("Id")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setId(value);
                        }
                        if(ixName.equals("View")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setGorunum(value);
                        }
                        if(ixName.equals("Types")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");

                            ArrayList<String> typeList = new ArrayList<String>();

                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if(selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("IxName");
                                    typeList.add(value);
                                }
                            }

                            collectionItem.setTypeList(typeList);
                        }
                    }
                    if(mainPagePath == null) {
                        collectionItem.setCollectionQuery(QuarkConfigurations.MOST_VIEWED +
                                "&" + QuarkConfigurations.TOP + assetCount +
                                "&" + QuarkConfigurations.FORMAT);

                    }
                    if(mainPagePath != null) {
                        // Every slash in the main path becomes an underscore before it is
                        // appended, so "/abc" adds "_abc" and "/a/b" adds "_a_b".
                        collectionItem.setCollectionQuery(QuarkConfigurations.MOST_VIEWED + mainPagePath.replace("/", "_") +
                                "&" + QuarkConfigurations.TOP + assetCount +
                                "&" + QuarkConfigurations.FORMAT);
                    }
                    collectionArr.add(collectionItem);
                    Log.e(collectionItem.getTitle(), collectionItem.getCollectionQuery());
                }
                // LastChance rows read a LastWeek number onto the item. Their query has the same
                // shape as a Collection row without a Path, chosen by whether a main path exists.
                if(collectionType.equals("LastChance")) {
                    QuarkCollection collectionItem = new QuarkCollection();
                    collectionItem.setQuarkType("LastChance");
                    int assetCount = 0;
                    String orderBy = "";

                    for (int j = 0; j < innerInnerJsonArr.length(); j++) {

                        JSONObject innerInnerInnerJsonObj = innerInnerJsonArr.getJSONObject(j);

                        String ixName = innerInnerInnerJsonObj.getString("IxName");

                        if(ixName.equals("Title")) {
                            String value = innerInnerInnerJsonObj.getString("Value");
                            collectionItem.setTitle(value);
                        }
                        if(ixName.equals("LastWeek")) {
                            int value = innerInnerInnerJsonObj.getInt("Value");
                            collectionItem.setLastWeek(value);
                        }
                        if(ixName.equals("Count")) {
                            int value = innerInnerInnerJsonObj.getInt("Value");
                            assetCount = value;
                        }
                        if(ixName.equals("Types")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");

                            ArrayList<String> typeList = new ArrayList<String>();

                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if(selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("IxName");
                                    typeList.add(value);
                                }
                            }

                            collectionItem.setTypeList(typeList);
                        }
                        if(ixName.equals("OrderBy")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");

                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if(selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("IxName");
                                    collectionItem.setOrderBy(value);
                                    orderBy = value;
                                }
                            }
                        }
                    }

                    if(mainPagePath == null) {
                        collectionItem.setCollectionQuery(QuarkConfigurations.SUPER_CONTENTS_URL +
                                QuarkConfigurations.ACTIVE + QuarkConfigurations.QUERY + "{ContentType:{$in:[" + collectionItem.getTypeListString() + "]}, 'Ancestors.SelfPath':{$ne:'/yetiskin/'}}" +
                                "&" + QuarkConfigurations.SELECT + "_Id,ContentType,Title,Path,IxName,Ancestors/SelfPath,Files/id" +
                                "&$expand=Files,Ancestors" +
                                "&" + QuarkConfigurations.TOP + assetCount + "&" + QuarkConfigurations.ORDER_BY + orderBy +
                                "&" + QuarkConfigurations.FORMAT);
                    }
                    if(mainPagePath != null) {
                        collectionItem.setCollectionQuery(QuarkConfigurations.SUPER_CONTENTS_URL +
                                QuarkConfigurations.ACTIVE_FILTER + "Ancestors/any(a: a/SelfPath eq '" + mainPagePath + "/')" +
                                "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:[" + collectionItem.getTypeListString() + "]}}" +
                                "&" + QuarkConfigurations.SELECT + "_Id,ContentType,Title,Path,IxName,Ancestors/SelfPath,Files/id" +
                                "&$expand=Files,Ancestors" +
                                "&" + QuarkConfigurations.TOP + assetCount + "&" + QuarkConfigurations.ORDER_BY + orderBy +
                                "&" + QuarkConfigurations.FORMAT);
                    }
                    collectionArr.add(collectionItem);
                    Log.e(collectionItem.getTitle(), collectionItem.getCollectionQuery());
                }
                // A Genre control creates one row per selected genre, not one row for the control.
                // The rows are built inside the Genre property branch, using whatever count, order
                // and types have been read so far. Count, Types and OrderBy must therefore come
                // before Genre in the Properties array. If Genre comes first, its rows get a count
                // of 0, an empty order and a null type list.
                if(collectionType.equals("Genre")) {
                    int assetCount = 0;
                    String orderBy = "";
                    ArrayList<String> typeList=null;

                    for (int j = 0; j < innerInnerJsonArr.length(); j++) {

                        JSONObject innerInnerInnerJsonObj = innerInnerJsonArr.getJSONObject(j);

                        String ixName = innerInnerInnerJsonObj.getString("IxName");

                        if(ixName.equals("Count")) {
                            int value = innerInnerInnerJsonObj.getInt("Value");
                            assetCount = value;
                        }
                        if(ixName.equals("Types")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");

                            // A new list is created each time Types appears. All genre rows built
                            // after that point share this one list instance.
                            typeList = new ArrayList<String>();

                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if(selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("IxName");
                                    typeList.add(value);
                                }
                            }
                        }
                        if(ixName.equals("OrderBy")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");

                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if(selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("IxName");
                                    // Unlike the other row kinds, the order is held only in a
                                    // local until the genre rows copy it.
                                    orderBy = value;
                                }
                            }
                        }

                        // Genre entries contribute their Value, not their IxName, both to the
                        // shared genre list and to the row title and query.
                        if(ixName.equals("Genre")) {
                            JSONArray innerInnerInnerInnerJsonArr = innerInnerInnerJsonObj.getJSONArray("SelectValues");
                            for (int k = 0; k < innerInnerInnerInnerJsonArr.length(); k++) {

                                JSONObject innerInnerInnerInnerInnerJsonObj = innerInnerInnerInnerJsonArr.getJSONObject(k);
                                boolean selected = innerInnerInnerInnerInnerJsonObj.getBoolean("Selected");

                                if(selected) {
                                    String value = innerInnerInnerInnerInnerJsonObj.getString("Value");
                                    // Selected genres are recorded in
                                    // HomeActivity.categoryGenreList even when there is no main
                                    // path. Rows, however, are created only when a main path
                                    // exists, so a page without relations yields genre names but
                                    // no genre rows.
                                    HomeActivity.categoryGenreList.add(value);
                                    if(mainPagePath != null) {
                                        QuarkCollection collectionItem = new QuarkCollection();
                                        collectionItem.setQuarkType("Genre");
                                        collectionItem.setTitle(value);
                                        collectionItem.setAssetCount(assetCount);
                                        collectionItem.setOrderBy(orderBy);
                                        collectionItem.setTypeList(typeList);

                                        // The genre value goes straight into the query text
                                        // between single quotes, next to the selected content
                                        // types, under the main path with a trailing slash.
                                        collectionItem.setCollectionQuery(QuarkConfigurations.SUPER_CONTENTS_URL +
                                                QuarkConfigurations.ACTIVE_FILTER + "Ancestors/any(a: a/SelfPath eq '" + mainPagePath + "/')" +
                                                "&" + QuarkConfigurations.QUERY + "{Genres:'" + value + "', ContentType:{$in:[" + collectionItem.getTypeListString() + "]}}" +
                                                "&" + QuarkConfigurations.SELECT + "_Id,ContentType,Title,Path,IxName,Ancestors/SelfPath,Files/id" +
                                                "&$expand=Files,Ancestors" +
                                                "&" + QuarkConfigurations.TOP + assetCount + "&" + QuarkConfigurations.ORDER_BY + orderBy +
                                                "&" + QuarkConfigurations.FORMAT);
                                        collectionArr.add(collectionItem);
                                        Log.e(value, collectionItem.getCollectionQuery() + "");
                                    }
                                }
                           }
                        }
                    }
                }
            }

            // This block runs after every control has been handled, so contentTypeForCategory
            // already holds the last EditorChoices types when it is read below.
            if(mainPagePath != null) {
                // Only the exact main path "/spor" triggers a second lookup. That lookup fetches
                // folder titles under the path and turns each one into a row.
                if(mainPagePath.equals("/spor")) {
                    // This query selects only Title and ContentType of Folder items, which is all
                    // createSporGenreListFromJSON reads.
                    String genreQueryUrl = QuarkConfigurations.SUPER_CONTENTS_URL +
                            QuarkConfigurations.ACTIVE_FILTER + "Ancestors/any(a: a/SelfPath eq '" + mainPagePath + "/')" +
                            "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:['Folder']}}" +
                            "&" + QuarkConfigurations.SELECT + "Title,ContentType" +
                            "&" + QuarkConfigurations.FORMAT;

                    // Only this query is encoded with Uri.encode before it is sent. The characters
                    // listed in ALLOWED_URI_CHARS are kept unescaped, and everything else is
                    // percent-escaped.
                    String urlEncoded = Uri.encode(genreQueryUrl, IxreRelBLUApplication.ALLOWED_URI_CHARS);

                    // getJsonString is called inline and its body is parsed at once, so this
                    // method waits for that response. The result replaces
                    // HomeActivity.categoryGenreList entirely, discarding genre names gathered
                    // from Genre controls above. The call also sets sporGenreContentType as a side
                    // effect, which the loop below relies on.
                    HomeActivity.categoryGenreList = createSporGenreListFromJSON(QuarkAsyncConnection.getJsonString(QuarkConfigurations.API_URL + urlEncoded));

                    for(int i=0; i<HomeActivity.categoryGenreList.size(); i++) {
                        QuarkCollection collectionItem = new QuarkCollection();
                        collectionItem.setTitle(HomeActivity.categoryGenreList.get(i));
                        // The first parsed collection supplies count and order for every spor
                        // genre row. When collectionArr is empty, the row keeps its default count
                        // and order.
                        if(!collectionArr.isEmpty()) {
                            collectionItem.setAssetCount(collectionArr.get(0).getAssetCount());
                            collectionItem.setOrderBy(collectionArr.get(0).getOrderBy());
                        }
                        // Every spor row gets the same type, the ContentType of the last folder
                        // that createSporGenreListFromJSON read.
                        collectionItem.setQuarkType(sporGenreContentType);
                        // The folder title is lowercased and placed between the main path and a
                        // trailing slash, so a folder titled Abc gives the ancestor "/spor/abc/".
                        // This query has no select, top or order parts, unlike the rows built
                        // above.
                        collectionItem.setCollectionQuery(QuarkConfigurations.SUPER_CONTENTS_URL +
                                QuarkConfigurations.ACTIVE_FILTER + "Ancestors/any(a: a/SelfPath eq '" + mainPagePath + "/" + HomeActivity.categoryGenreList.get(i).toString().toLowerCase() + "/')" +
                                "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:[" + HomeActivity.contentTypeForCategory + "]}}" +
                                "&" + QuarkConfigurations.FORMAT);

                        collectionArr.add(collectionItem);
                        Log.e(HomeActivity.categoryGenreList.get(i), collectionItem.getCollectionQuery() + "");
                    }
                }
            }
            
        } catch (JSONException e) {
            // Any JSON failure, including a malformed spor genre response, lands here. Rows added
            // before the failure are kept in the returned list.
            e.printStackTrace();  
        }

        return collectionArr;
    }
    
    /**
     * Turns a JSON array of content items into card models. The list is created before any
     * parsing, so on malformed input the method returns an empty or partial list rather than null.
     */
    public static ArrayList<QuarkAssetView> parseAssetViewJSON(String json) {

        ArrayList<QuarkAssetView> quarkAssetViewArr = null;
        String posterUrl = null;
        int madeYear = -1;
        double imdbRate = -1;
        
        try {
        	quarkAssetViewArr = new ArrayList<QuarkAssetView>();
            JSONArray mJsonArr = new JSONArray(json);
              
            for(int i=0;i < mJsonArr.length(); i++) {

            	JSONObject mJsonObj = mJsonArr.getJSONObject(i);
            	JSONArray posterJsonArr = mJsonObj.getJSONArray("Files");
            	// These three defaults are reset for every item, so a poster, year or rating from
            	// one item cannot carry over to a later item that lacks them. A missing year or
            	// rating stays -1.
            	posterUrl = null;
            	madeYear = -1;
            	imdbRate = -1;
            	if(posterJsonArr.length() != 0) {
            		// The poster is the id of the last Files entry. parsePromoViewJSON uses the
            		// first entry instead.
            		JSONObject posterJsonObj = posterJsonArr.getJSONObject(posterJsonArr.length() - 1);
            		posterUrl = posterJsonObj.getString("id");
            	}
            	JSONArray ancestorsJsonArr = mJsonObj.getJSONArray("Ancestors");
            	// The item's path is the SelfPath of its last ancestor. An empty Ancestors array
            	// asks for index -1, which throws and ends the parse at this item.
            	JSONObject ancestorJsonObj = ancestorsJsonArr.getJSONObject(ancestorsJsonArr.length()-1);
            	String path = ancestorJsonObj.getString("SelfPath");
                String title = mJsonObj.getString("Title");
                String indexName = mJsonObj.getString("IxName");
                String contentType = mJsonObj.getString("ContentType");
                String assetQuarkId = mJsonObj.getString("_Id");
                    
                if(mJsonObj.has("MadeYear"))
                	madeYear = mJsonObj.getInt("MadeYear");
                if(mJsonObj.has("ImdbRating"))
                	imdbRate = mJsonObj.getDouble("ImdbRating");
                                
                QuarkAssetView quarkAssetView = new QuarkAssetView();

                // Containers get a follow-up query for their children, filtered to ancestors equal
                // to path + indexName + "/". For example, path "/a/" and IxName "b" give "/a/b/".
                // A MovieContainer lists its Movie items.
                if(contentType.equals("MovieContainer")) {
                	String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL + 
                		QuarkConfigurations.ACTIVE_FILTER + 
                		"Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                        "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:['Movie']}}" +
                        "&" + QuarkConfigurations.FORMAT;
                	quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                // A SerieContainer lists its SeasonContainer children ordered by Title descending.
                // parseSeasonJSON is written for that response.
                if(contentType.equals("SerieContainer")) {
                	String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL + 
                		QuarkConfigurations.ACTIVE_FILTER + 
                		"Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                		"&" + QuarkConfigurations.QUERY + "{ContentType:{$in:['SeasonContainer']}}" +
                		"&" + QuarkConfigurations.ORDER_BY + "Title desc" +
                		"&" + QuarkConfigurations.FORMAT;
                	quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                // A SeasonContainer gets every active child under its path, with no content-type
                // filter.
                if(contentType.equals("SeasonContainer")) {
                   	String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL + 
                		QuarkConfigurations.ACTIVE_FILTER + 
                		"Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                        "&" + QuarkConfigurations.FORMAT;
                   	quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }	
                // Only these three playable types keep their _Id. Containers get a detail query
                // instead, and any other type gets neither. _Id is still read for every item
                // above, so a missing _Id throws even for containers.
                if(contentType.equals("SportEvent") || contentType.equals("Movie") || contentType.equals("Episode")) {
                	quarkAssetView.setAssetQuarkId(assetQuarkId);
                }
                
                quarkAssetView.setPath(path);
                quarkAssetView.setTitle(title);
                quarkAssetView.setIndexName(indexName);
                quarkAssetView.setPosterUrl(posterUrl);
                quarkAssetView.setContentType(contentType);
                quarkAssetView.setMadeYear(madeYear);
                quarkAssetView.setImdbRate(imdbRate);
                
                quarkAssetViewArr.add(quarkAssetView);

            }             

        } catch (JSONException e) {
            e.printStackTrace();  
        }
        return quarkAssetViewArr;
    } 
    
    /**
     * Parses a favorites list into card models. Each item must have MadeYear and ImdbRating; a
     * missing one throws and ends the parse with the items read so far. The list is created
     * outside the try, so the result is never null.
     */
    public static ArrayList<QuarkAssetView> parseFavoriteAssetViewJSON(String json) {

        ArrayList<QuarkAssetView> quarkAssetViewArr = new ArrayList<QuarkAssetView>();
        String posterUrl = null;
        String originalName = "";
        
        try {
            JSONArray mJsonArr = new JSONArray(json);

            for(int i=0;i < mJsonArr.length(); i++) {

            	JSONObject mJsonObj = mJsonArr.getJSONObject(i);
            	JSONArray posterJsonArr = mJsonObj.getJSONArray("Files");
            	posterUrl = null;
            	if(posterJsonArr.length() != 0) {
            		JSONObject posterJsonObj = posterJsonArr.getJSONObject(posterJsonArr.length() - 1);
            		posterUrl = posterJsonObj.getString("id");
            	}

            	JSONArray ancestorsJsonArr = mJsonObj.getJSONArray("Ancestors");
            	JSONObject ancestorJsonObj = ancestorsJsonArr.getJSONObject(ancestorsJsonArr.length()-1);
            	String path = ancestorJsonObj.getString("SelfPath");
                String title = mJsonObj.getString("Title");
                String indexName = mJsonObj.getString("IxName");
                String contentType = mJsonObj.getString("ContentType");
                String assetQuarkId = mJsonObj.getString("_Id");
                
                    
                // OriginalName is optional and reset for each item, so an item without it gets an
                // empty string, not the previous item's name.
                originalName = "";
                if(mJsonObj.has("OriginalName"))
                	originalName = mJsonObj.getString("OriginalName");
                int madeYear = mJsonObj.getInt("MadeYear");
                double imdbRate = mJsonObj.getDouble("ImdbRating");
                
                QuarkAssetView quarkAssetView = new QuarkAssetView();

                if(contentType.equals("MovieContainer")) {
                	String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                		QuarkConfigurations.ACTIVE_FILTER + 
                		"Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                        "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:['Movie']}}" +
                        "&" + QuarkConfigurations.FORMAT;
                	quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                if(contentType.equals("SerieContainer")) {
                    String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL + 
                		QuarkConfigurations.ACTIVE_FILTER + 
                		"Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                		"&" + QuarkConfigurations.QUERY + "{ContentType:{$in:['SeasonContainer']}}" +
                        "&" + QuarkConfigurations.ORDER_BY + "Title desc" +
                		"&" + QuarkConfigurations.FORMAT;
                    quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                if(contentType.equals("SeasonContainer")) {
                	String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL + 
                        QuarkConfigurations.ACTIVE_FILTER + 
                        "Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                        "&" + QuarkConfigurations.FORMAT;
                    quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                // Unlike parseAssetViewJSON, every favorite keeps its _Id whatever its content
                // type, alongside any detail query set above.
                quarkAssetView.setAssetQuarkId(assetQuarkId);
                quarkAssetView.setPath(path);
                quarkAssetView.setTitle(title);
                quarkAssetView.setIndexName(indexName);
                quarkAssetView.setPosterUrl(posterUrl);
                quarkAssetView.setContentType(contentType);
                quarkAssetView.setOriginalName(originalName);
                quarkAssetView.setMadeYear(madeYear);
                quarkAssetView.setImdbRate(imdbRate);

                quarkAssetViewArr.add(quarkAssetView);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return quarkAssetViewArr;
    }

    /**
     * Parses a search response whose items sit under a top-level List key. It otherwise follows
     * parseFavoriteAssetViewJSON, including the required MadeYear and ImdbRating, except for which
     * types keep their id.
     */
    public static ArrayList<QuarkAssetView> parseSearchResultAssetViewJSON(String json) {

        ArrayList<QuarkAssetView> quarkAssetViewArr = null;
        String posterUrl = null;
        String originalName = "";

        try {
            quarkAssetViewArr = new ArrayList<QuarkAssetView>();
            // The body must be a JSON object. A bare array throws here, and the method then
            // returns the empty list created just above.
            JSONObject mMainJsonArr = new JSONObject(json);
            JSONArray mJsonArr = mMainJsonArr.getJSONArray("List");

            for(int i=0;i < mJsonArr.length(); i++) {

                JSONObject mJsonObj = mJsonArr.getJSONObject(i);
                JSONArray posterJsonArr = mJsonObj.getJSONArray("Files");
                posterUrl = null;
                if(posterJsonArr.length() != 0) {
                    JSONObject posterJsonObj = posterJsonArr.getJSONObject(posterJsonArr.length() - 1);
                    posterUrl = posterJsonObj.getString("id");
                }

                JSONArray ancestorsJsonArr = mJsonObj.getJSONArray("Ancestors");
                JSONObject ancestorJsonObj = ancestorsJsonArr.getJSONObject(ancestorsJsonArr.length()-1);
                String path = ancestorJsonObj.getString("SelfPath");
                String title = mJsonObj.getString("Title");
                String indexName = mJsonObj.getString("IxName");
                String contentType = mJsonObj.getString("ContentType");
                String assetQuarkId = mJsonObj.getString("_Id");

                originalName = "";
                if(mJsonObj.has("OriginalName")) {
                    originalName = mJsonObj.getString("OriginalName");
                }
                int madeYear = mJsonObj.getInt("MadeYear");
                double imdbRate = mJsonObj.getDouble("ImdbRating");

                QuarkAssetView quarkAssetView = new QuarkAssetView();

                if (contentType.equals("MovieContainer")) {
                    String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                            QuarkConfigurations.ACTIVE_FILTER +
                            "Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                            "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:['Movie']}}" +
                            "&" + QuarkConfigurations.FORMAT;
                    quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                if (contentType.equals("SerieContainer")) {
                    String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                            QuarkConfigurations.ACTIVE_FILTER +
                            "Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                            "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:['SeasonContainer']}}" +
                            "&" + QuarkConfigurations.ORDER_BY + "Title desc" +
                            "&" + QuarkConfigurations.FORMAT;
                    quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                if (contentType.equals("SeasonContainer")) {
                    String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                            QuarkConfigurations.ACTIVE_FILTER +
                            "Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                            "&" + QuarkConfigurations.FORMAT;
                    quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                // Only SportEvent results keep their _Id. Movie and Episode results are left
                // without one, unlike in parseAssetViewJSON.
                if(contentType.equals("SportEvent")) {
                    quarkAssetView.setAssetQuarkId(assetQuarkId);
                }
                quarkAssetView.setPath(path);
                quarkAssetView.setTitle(title);
                quarkAssetView.setIndexName(indexName);
                quarkAssetView.setPosterUrl(posterUrl);
                quarkAssetView.setContentType(contentType);
                quarkAssetView.setOriginalName(originalName);
                quarkAssetView.setMadeYear(madeYear);
                quarkAssetView.setImdbRate(imdbRate);

                quarkAssetViewArr.add(quarkAssetView);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return quarkAssetViewArr;
    }

    /**
     * Parses promo entries that arrive as the maps stored by parseMainPagesJSON from ContentViews,
     * not as JSON text. Each promo has its own Title and Files, and its linked item sits under
     * Content.
     */
    public static ArrayList<QuarkAssetView> parsePromoViewJSON(Object map) {

        ArrayList<QuarkAssetView> quarkAssetViewArr = null;
        String posterUrl = null;
        
        try {
        	quarkAssetViewArr = new ArrayList<QuarkAssetView>();
            // JsonHelper.toJSON must produce a JSONArray for this cast to work. Any other type
            // fails with a ClassCastException, which the JSONException handler below does not
            // catch.
            JSONArray mJsonArr = (JSONArray) JsonHelper.toJSON(map);
              
            for(int i=0;i < mJsonArr.length(); i++) {

            	JSONObject mJsonObj = mJsonArr.getJSONObject(i);
            	JSONArray posterJsonArr = mJsonObj.getJSONArray("Files");
            	posterUrl = null;
            	if(posterJsonArr.length() != 0) {
            		// Promos take the first Files entry as the poster, where the other card
            		// parsers take the last.
            		JSONObject posterJsonObj = posterJsonArr.getJSONObject(0);
            		posterUrl = posterJsonObj.getString("id");
            	}
            	JSONObject contentJsonObj = mJsonObj.getJSONObject("Content");
            	JSONArray ancestorsJsonArr = contentJsonObj.getJSONArray("Ancestors");
            	JSONObject ancestorJsonObj = ancestorsJsonArr.getJSONObject(ancestorsJsonArr.length()-1);
            	String path = ancestorJsonObj.getString("SelfPath");
                // The card title comes from the promo itself, while the path, index name, type and
                // id come from the nested Content object.
                String title = mJsonObj.getString("Title");
                String indexName = contentJsonObj.getString("IxName");
                String contentType = contentJsonObj.getString("ContentType");
                String assetQuarkId = contentJsonObj.getString("_Id");
                
                QuarkAssetView quarkAssetView = new QuarkAssetView();
                if(contentType.equals("MovieContainer")) {
                	String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL + 
                		QuarkConfigurations.ACTIVE_FILTER + 
                		"Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                        "&" + QuarkConfigurations.QUERY + "{ContentType:{$in:['Movie']}}" +
                        "&" + QuarkConfigurations.FORMAT;
                	quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                if(contentType.equals("SerieContainer")) {
                    String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL +
                		QuarkConfigurations.ACTIVE_FILTER + 
                		"Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                		"&" + QuarkConfigurations.QUERY + "{ContentType:{$in:['SeasonContainer']}}" +
                        "&" + QuarkConfigurations.ORDER_BY + "Title desc" +
                		"&" + QuarkConfigurations.FORMAT;
                    quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }
                if(contentType.equals("SeasonContainer")) {
                   	String assetDetailQuery = QuarkConfigurations.SUPER_CONTENTS_URL + 
                		QuarkConfigurations.ACTIVE_FILTER + 
                		"Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                        "&" + QuarkConfigurations.FORMAT;
                   	quarkAssetView.setAssetDetailQuery(assetDetailQuery);
                }	
                if(contentType.equals("SportEvent") || contentType.equals("Movie") || contentType.equals("Episode")) {
                	quarkAssetView.setAssetQuarkId(assetQuarkId);
                }
                quarkAssetView.setPath(path);
                quarkAssetView.setTitle(title);
                quarkAssetView.setIndexName(indexName);
                quarkAssetView.setPosterUrl(posterUrl);
                quarkAssetView.setContentType(contentType);

                quarkAssetViewArr.add(quarkAssetView);

            }             

        } catch (JSONException e) {
            e.printStackTrace();  
        }
        return quarkAssetViewArr;
    } 

    /**
     * Builds one AssetQuark from a single item's detail JSON. Nearly every field is required, and
     * the object is only created after all of them have been read. As a result, any missing
     * required key, or an empty Ancestors array, makes the method return null rather than a partly
     * filled asset.
     */
    public static AssetQuark parseAssetQuarkJSON(String assetQuarkDetailJson) {
        
        AssetQuark quarkAsset = null;
        
        try {
        	String originalTitle = "";
        	String posterId = null;
            String streamUrl = null;
            String genreList = null;
            String directorList = null;
            String castList = null;
            double bluRating = -1;
            String parentalRatingDesc = null;
            int seasonNumber = -1;
            int episodeNumber = -1;
            String  turSubtitleId=null;
            String orjSubtitleId = null;

            JSONObject mJsonObj = new JSONObject(assetQuarkDetailJson);

        	JSONArray posterArr = mJsonObj.getJSONArray("Files");
            JSONArray streamArr = mJsonObj.getJSONArray("MediaFiles");
            JSONArray genreArr = mJsonObj.getJSONArray("Genres");
            JSONArray directorArr = mJsonObj.getJSONArray("Directors");
            JSONArray castArr = mJsonObj.getJSONArray("Cast");
            JSONArray parentalRatingDescArr = mJsonObj.getJSONArray("UserNibbles");
            JSONArray ancestors = mJsonObj.getJSONArray("Ancestors");
            JSONObject lastAncestor = ancestors.getJSONObject(ancestors.length()-1);

            String contentType = mJsonObj.getString("ContentType");
            String quarkAssetId = mJsonObj.getString("_Id");
            String pathString = mJsonObj.getString("PathString");
            
            // Subtitles are split by their Language value: entries equal to "tur" feed one id, and
            // every other language feeds the second id. When several entries fall on the same
            // side, the last one with a File wins. Each entry must have a Language key, or get
            // throws.
            if(mJsonObj.has("SubTitles")){
            	JSONArray subtitleArr = mJsonObj.getJSONArray("SubTitles");
            	for(int i=0;i<subtitleArr.length();i++){
            		JSONObject subtitleObj = subtitleArr.getJSONObject(i);

            			if(subtitleObj.get("Language").equals("tur")){
            				if(subtitleObj.has("File")){
                			JSONObject subtitleFile = subtitleObj.getJSONObject("File");
                			turSubtitleId = subtitleFile.getString("_Id");
            			}
            		}
            			if(!subtitleObj.get("Language").equals("tur")){
            				if(subtitleObj.has("File")){
                			JSONObject subtitleFile = subtitleObj.getJSONObject("File");
                				orjSubtitleId = subtitleFile.getString("_Id");
                			}
            			}
            	}
            }

            String title = mJsonObj.getString("Title");
            if(mJsonObj.has("OriginalName"))
                originalTitle = mJsonObj.getString("OriginalName");
            String shortSynopsis = mJsonObj.getString("Description");
			String fullDescription = mJsonObj.getString("Text");
            int assetId = mJsonObj.getInt("AssetId");
            int cmsId = mJsonObj.getInt("HiddenId");
			String refId = mJsonObj.getString("ReferenceId");

            // As in the card parsers, the poster is the last Files entry; with no files, posterId
            // stays null.
            if(posterArr.length() != 0) {
            	JSONObject posterJsonObj = posterArr.getJSONObject(posterArr.length() - 1);
            	posterId = posterJsonObj.getString("id");
            }		
                
            // The stream URL is the Path of the last media file ending in ".m3u8". If none match,
            // it stays null, and files in other formats are skipped.
            for(int i=0; i<streamArr.length(); i++) {

            	JSONObject streamJsonObj = streamArr.getJSONObject(i);
            	String streamJsonString = streamJsonObj.getString("Path");

            	if (streamJsonString.endsWith(".m3u8"))
            		streamUrl = streamJsonString;

            }
            int productionYear = mJsonObj.getInt("MadeYear");
            // Integer division drops any remainder, so a Duration of 5430 becomes 90 and any value
            // below 60 becomes 0.
            int duration = mJsonObj.getInt("Duration") / 60;
            
            // Genres are joined with ", " in array order, so ["A", "B"] becomes "A, B". An empty
            // array leaves genreList null rather than an empty string. The director, cast and
            // parental rating loops below use the same rule.
            for(int i=0; i<genreArr.length(); i++) {

            	if(i == 0)
                     genreList = genreArr.getString(i);
            	else
                     genreList = genreList + ", " + genreArr.getString(i);

            }
            
            for(int i=0; i<directorArr.length(); i++) {

                 JSONObject director = directorArr.getJSONObject(i);
            	 
                 if(i == 0)
                      directorList = director.getString("Fullname");
                 else
                     directorList = directorList + ", " + director.getString("Fullname");

            }
            
            for(int i=0; i<castArr.length(); i++) {

                 JSONObject cast = castArr.getJSONObject(i);

                 if(i == 0)
                     castList = cast.getString("Fullname");
                 else
                     castList = castList + ", " + cast.getString("Fullname");

            }
            
            // Stats is optional. Without it the rating stays -1, but when present it must contain
            // Rating.
            if(mJsonObj.has("Stats")) {
            	JSONObject statsJsonObj = mJsonObj.getJSONObject("Stats");
            	bluRating = statsJsonObj.getDouble("Rating");
            }
            
            double imdbRating = mJsonObj.getDouble("ImdbRating");
            
            for(int i=0; i<parentalRatingDescArr.length(); i++) {

                 if(i == 0)
                	 parentalRatingDesc = parentalRatingDescArr.getString(i);
                 else
                	 parentalRatingDesc = parentalRatingDesc + ", " + parentalRatingDescArr.getString(i);

            }
            
            // The title of the last ancestor is stored as the spor genre, whatever the item's
            // type.
            String sporGenre = lastAncestor.getString("Title");
            
            // Season and episode numbers are required only for Episode items. Every other type
            // keeps -1 for both.
            if(contentType.equals("Episode")) {
            	seasonNumber = mJsonObj.getInt("SeasonNumber");
            	episodeNumber = mJsonObj.getInt("EpisodeNumber");
            }
            
            quarkAsset = new AssetQuark();
            quarkAsset.setContentType(contentType); 
            quarkAsset.setQuarkAssetId(quarkAssetId); 
            quarkAsset.setTitle(title);
            quarkAsset.setOriginalTitle(originalTitle);
            quarkAsset.setFullDescription(fullDescription);
            quarkAsset.setShortSynopsis(shortSynopsis); 
            quarkAsset.setAssetId(assetId); 
            quarkAsset.setCmsId(cmsId); 
            quarkAsset.setRefId(refId); 
            quarkAsset.setPosterId(posterId); 
            quarkAsset.setStreamUrl(streamUrl); 
            quarkAsset.setProductionYear(productionYear);
            quarkAsset.setDuration(duration); 
            quarkAsset.setGenreList(genreList);
            quarkAsset.setDirectorList(directorList);
            quarkAsset.setCastList(castList); 
            quarkAsset.setBluRating(bluRating); 
            quarkAsset.setImdbRating(imdbRating); 
            quarkAsset.setParentalRatingDesc(parentalRatingDesc);
            quarkAsset.setPathString(pathString);
            quarkAsset.setSporGenre(sporGenre);
            quarkAsset.setSeasonNumber(seasonNumber);
            quarkAsset.setEpisodeNumber(episodeNumber);
            quarkAsset.setTurSubtitleId(turSubtitleId);
            quarkAsset.setSecondSubtitleId(orjSubtitleId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return quarkAsset;
    }
    
    /**
     * Parses season containers and gives each one a query for its episodes. Fields are reassigned
     * for every item, and a missing key ends the parse with the seasons read so far.
     */
    public static ArrayList<QuarkSeasonView> parseSeasonJSON(String json) {

        ArrayList<QuarkSeasonView> quarkSeasonViewArr = null;
        String path = null;
        String id = null;
        String title = null;
        String indexName = null;
        String contentType = null;

        try {
        	quarkSeasonViewArr = new ArrayList<QuarkSeasonView>();
            JSONArray mJsonArr = new JSONArray(json);
              
            for(int i=0;i < mJsonArr.length(); i++) {

            	JSONObject mjson = mJsonArr.getJSONObject(i);

            	JSONArray ancestorsJsonArr = mjson.getJSONArray("Ancestors");
            	JSONObject ancestorJsonObj = ancestorsJsonArr.getJSONObject(ancestorsJsonArr.length()-1);
            	path = ancestorJsonObj.getString("SelfPath");
                id = mjson.getString("_Id");
                title = mjson.getString("Title");
                indexName = mjson.getString("IxName");
                contentType = mjson.getString("ContentType"); 

                QuarkSeasonView quarkSeasonView = new QuarkSeasonView();
                
                quarkSeasonView.setId(id);
                quarkSeasonView.setTitle(title);
                quarkSeasonView.setPath(path);
                quarkSeasonView.setIndexName(indexName);
                quarkSeasonView.setContentType(contentType);
                // The episode query lists every active child under path + indexName + "/", newest
                // episode number first, with no content-type filter. parseEpisodeListJSON or
                // parseEpisodesJSON can read its response.
                quarkSeasonView.setEpisodeQuery(QuarkConfigurations.SUPER_CONTENTS_URL + 
                        QuarkConfigurations.ACTIVE_FILTER + 
                        "Ancestors/any(a: a/SelfPath eq '" + path + indexName + "/')" +
                        "&" + QuarkConfigurations.ORDER_BY + "EpisodeNumber desc" + 
                        "&" + QuarkConfigurations.FORMAT);
                
            	quarkSeasonViewArr.add(quarkSeasonView);
            }             

        } catch (JSONException e) {
            e.printStackTrace();  
        }
        
        return quarkSeasonViewArr;
    }
    
    /**
     * Parses an episode list into light views. SeasonNumber and EpisodeNumber are required on
     * every entry, so a non-episode item in the array throws and ends the parse there.
     */
    public static ArrayList<QuarkEpisodeView> parseEpisodeListJSON(String json) {

        ArrayList<QuarkEpisodeView> quarkEpisodeViewArr = null;
        String path = null;
        String id = null;
        String title = null;
        String indexName = null;
        String contentType = null;
        int seasonNumber = -1;
        int episodeNumber = -1;

        try {
        	quarkEpisodeViewArr = new ArrayList<QuarkEpisodeView>();
            JSONArray mJsonArr = new JSONArray(json);
              
            for(int i=0;i < mJsonArr.length(); i++) {

            	JSONObject mjson = mJsonArr.getJSONObject(i);

            	JSONArray ancestorsJsonArr = mjson.getJSONArray("Ancestors");
            	JSONObject ancestorJsonObj = ancestorsJsonArr.getJSONObject(ancestorsJsonArr.length()-1);
            	path = ancestorJsonObj.getString("SelfPath");
                id = mjson.getString("_Id");
                title = mjson.getString("Title");
                indexName = mjson.getString("IxName");
                contentType = mjson.getString("ContentType"); 
                seasonNumber = mjson.getInt("SeasonNumber");
                episodeNumber = mjson.getInt("EpisodeNumber");

                QuarkEpisodeView quarkEpisodeView = new QuarkEpisodeView();
                
                quarkEpisodeView.setId(id);
                quarkEpisodeView.setTitle(title);
                quarkEpisodeView.setPath(path);
                quarkEpisodeView.setIndexName(indexName);
                quarkEpisodeView.setContentType(contentType);
                quarkEpisodeView.setSeasonNumber(seasonNumber);  
                quarkEpisodeView.setEpisodeNumber(episodeNumber);
                
            	quarkEpisodeViewArr.add(quarkEpisodeView);
            	
            	
            }             

        } catch (JSONException e) {
            e.printStackTrace();  
        }

        return quarkEpisodeViewArr;
    }

    /**
     * Starts one detail request per item _Id and returns a list that the response callbacks fill
     * as they arrive. The list is returned before any response has been handled, so callers see it
     * grow over time. Entries appear in completion order rather than input order, and may be null
     * when parseAssetQuarkJSON fails on a response.
     */
    public static ArrayList<AssetQuark> parseEpisodesJSON(String json) {
        ArrayList<AssetQuark> quarkAssetArr = null;

        try {
            // The list is held in a final local so the anonymous callback below can capture it.
            // The callback and the returned reference point to the same list.
            final ArrayList<AssetQuark> quarkAssetArr1 = new ArrayList<AssetQuark>();
            quarkAssetArr = quarkAssetArr1;

            JSONArray jsonArr = new JSONArray(json);
            for(int i=0; i< jsonArr.length(); i++){
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                final String id = jsonObj.getString("_Id");

                QuarkAsyncConnection asyncConnection = new QuarkAsyncConnection();
                // The detail query puts the raw _Id straight after the contents URL, then encodes
                // the whole query before appending it to API_URL.
                String query = QuarkConfigurations.SUPER_CONTENTS_URL + id + "?" + QuarkConfigurations.FORMAT;
                String urlEncoded = Uri.encode(query, IxreRelBLUApplication.ALLOWED_URI_CHARS);
                asyncConnection.execute(QuarkConfigurations.API_URL + urlEncoded);
                Log.e("&&&",query);
                // The delegate is assigned after execute has been called. Each callback parses one
                // detail body and appends the result to the shared list.
                asyncConnection.delegate = new QuarkConnectionResponse() {
                    @Override
                    public void QuarkConnectionFinish(String output) {
                        quarkAssetArr1.add(parseAssetQuarkJSON(output));
                    }
                };
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return quarkAssetArr;
    }

    /**
     * Collects the Title of every item in a JSON array, in order, and records each item's
     * ContentType in sporGenreContentType, so the last item's type remains. The list exists before
     * parsing starts, so bad input gives an empty or partial list rather than null. Because it
     * writes the shared static field, calling it from elsewhere also changes how
     * parseMainPagesJSON tags spor rows.
     */
    public static ArrayList<String> createSporGenreListFromJSON(String json) {

    	ArrayList<String> sporGenreList = null;
        String url = null;

        try {
        	sporGenreList = new ArrayList<String>();
            JSONArray mJsonArr = new JSONArray(json);
                    	for(int i=0;i < mJsonArr.length(); i++) {

            	JSONObject mjson = mJsonArr.getJSONObject(i);

            	url = mjson.getString("Title");
                sporGenreContentType = mjson.getString("ContentType");
                
                sporGenreList.add(url);

            }             

        } catch (JSONException e) {
            e.printStackTrace();  
        }
        
        return sporGenreList;
    }



    /**
     * Returns one of three things, so callers must check the type of the result. On status "ok" it
     * returns a User; on any other status, a two-element ArrayList of status then message, for
     * example status "fail" gives ["fail", message]. If JSON parsing fails it returns null.
     */
    public static Object createUserFromJson(String json) {
        Object result = null;
        try {
            JSONObject userResponseJson = new JSONObject(json);

            String status = userResponseJson.getString("status");

            // The comparison is exact and case-sensitive, so "OK" takes the error path.
            if (status.equals("ok")) {
                // All eight user fields are required when the status is ok. A missing one throws,
                // and the method returns null instead of a partial User.
                String email = userResponseJson.getString("Email");
                String firstName = userResponseJson.getString("FirstName");
                String lastName = userResponseJson.getString("LastName");
                String mobile = userResponseJson.getString("MobilePhone");
                String contract = userResponseJson.getString("Contract");
                String sessionId = userResponseJson.getString("session_id");
                String userId = userResponseJson.getString("user_id");
                String customerType = userResponseJson.getString("customer_type");

                User user = new User();
                user.setEmail(email);
                user.setFirstName(firstName);
                user.setLastName(lastName);
                user.setMobilePhone(mobile);
                user.setContract(contract);
                user.setSessionId(sessionId);
                user.setUserId(userId);
                user.setCustomerType(customerType);
                result = user;

            } else {
                // An error response must carry a message. Without one, the method returns null
                // rather than the error list.
                String message = userResponseJson.getString("message");

                ArrayList<String> error = new ArrayList<String>();
                error.add(status);
                error.add(message);

                result = error;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }



}
