/*
 * Runs a text search over movies, series and sport events and lists the results. Each search
 * builds a query path limited to 100 results of those three types, encodes it and fetches it
 * through QuarkAsyncConnection. The callback replaces the static searchList, binds a new
 * SearchResultAdapter, shows the result count and reveals the sort area. A search starts from the
 * keyboard's search action when the trimmed text has at least three characters. It also starts at
 * once in onCreateView when HomeActivity.searchedText holds an earlier query, so a query survives
 * the fragment being rebuilt. Editing below three characters, or pressing the clear button,
 * empties the results; tapping a result opens its details, and the sort dialog reorders the list
 * through the adapter.
 */
package com.ixrerel.blu.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.adapters.SearchResultAdapter;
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

public class SearchFragment extends Fragment {
	public Context ctx;
	public static Button buttonClearSearch,resultOrder;
	public static EditText searchView;
	public static TextView searchResultText;
	public static ListView searchListView;
	public static FragmentManager fm;
	public static SearchResultAdapter searchListAdapter;
	/**
	 * Current results: each search response replaces this list, and clearing empties it in place,
	 * with the adapter notified if one exists.
	 */
	public static ArrayList<QuarkAssetView> searchList = new ArrayList<QuarkAssetView>();
	/**
	 * Last query sent from the search action; it is also the label of the search analytics event.
	 */
	public static String searchedText;
	public static RelativeLayout sortArea;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks Search as the visible fragment; onPause clears it and onResume sets it again.
		IxreRelBLUApplication.setWhichFrag("Search");
		HomeActivity.buttonFilter.setVisibility(View.GONE);
		Activity activity = getActivity();
		((HomeActivity)activity).setOnBackPressedListener(new BaseBackPressedListener(activity));
			ctx=this.getActivity();
			fm = this.getFragmentManager();
			View rootView = inflater.inflate(R.layout.fragment_search, container, false);
			MemoryMonitor.logHeapMemory();
			HomeActivity.logo.setVisibility(View.INVISIBLE);
			HomeActivity.fragmentTitle.setVisibility(View.VISIBLE);
			HomeActivity.fragmentTitle.setText("Arama");
			buttonClearSearch = (Button)rootView.findViewById(R.id.bt_search_clear);
			searchView = (EditText)rootView.findViewById(R.id.et_search_box);
			searchListView = (ListView)rootView.findViewById(R.id.list_search);
			searchResultText = (TextView)rootView.findViewById(R.id.tv_search_result_count);
			sortArea = (RelativeLayout)rootView.findViewById(R.id.rl_search_sort_area);
			resultOrder = (Button)rootView.findViewById(R.id.bt_search_result_sort);
			// The sort area stays hidden until a search response arrives.
			sortArea.setVisibility(RelativeLayout.INVISIBLE);
			// Shows a search key on the keyboard, and IME_FLAG_NO_EXTRACT_UI stops the keyboard
			// from switching to a full-screen editor in landscape.
			searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			searchView.requestFocus();
			HomeActivity.openKeyboard(ctx,HomeActivity.bar);
			// Restores and reruns a query that HomeActivity kept from an earlier visit to this
			// screen.
			if(HomeActivity.searchedText!=null){
				searchView.setText(HomeActivity.searchedText);	
				// For the query abc, the path is SEARCH, QUERY and abc, then LIMIT with 100, TYPE
				// with the three content types, and FORMAT, joined with ampersands.
				String encodedSearchPath = QuarkConfigurations.SEARCH+
						   QuarkConfigurations.QUERY+ HomeActivity.searchedText+"&"+
						   QuarkConfigurations.LIMIT + "100" + "&"+ 
						   QuarkConfigurations.TYPE +"MovieContainer,SerieContainer,SportEvent" + "&"+
						   QuarkConfigurations.FORMAT;						
						Log.e("$$$$", encodedSearchPath);		
						QuarkAsyncConnection asyncSearchConnection = new QuarkAsyncConnection();
						asyncSearchConnection.delegate = new QuarkConnectionResponse() {
							@Override
							public void QuarkConnectionFinish(String output) {							
								searchList = JsonMethodsForQuark.parseSearchResultAssetViewJSON(output);
								searchListAdapter = new SearchResultAdapter(ctx, searchList);
								searchListView.setAdapter(searchListAdapter);
								searchListAdapter.notifyDataSetChanged();
								// The count text is the list size followed by the search_result
								// string, so twelve results show 12 and that label.
								searchResultText.setText(""+searchList.size()+" "+ctx.getResources().getString(R.string.search_result));
								sortArea.setVisibility(RelativeLayout.VISIBLE);
							}
						};							
						// Uri.encode keeps the characters in ALLOWED_URI_CHARS and percent-encodes
						// the rest, such as spaces in the query; API_URL is prepended unencoded.
						String encodedSearchPath2 = Uri.encode(encodedSearchPath, IxreRelBLUApplication.ALLOWED_URI_CHARS);
						asyncSearchConnection.execute(QuarkConfigurations.API_URL+encodedSearchPath2);
			}
			
			//search view action
			
			searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						// Three or more trimmed characters start a search: abc searches, while ab
						// clears the count and the list instead.
						if(v.getText().toString().trim().length() >2 ){						
							searchedText = v.getText().toString().trim();
							String encodedSearchPath = QuarkConfigurations.SEARCH+
													   QuarkConfigurations.QUERY+ searchedText+"&"+
													   QuarkConfigurations.LIMIT + "100" + "&"+ 
													   QuarkConfigurations.TYPE +"MovieContainer,SerieContainer,SportEvent" + "&"+
													   QuarkConfigurations.FORMAT;						
							Log.e("$$$$", encodedSearchPath);		
							QuarkAsyncConnection asyncSearchConnection = new QuarkAsyncConnection();
							asyncSearchConnection.delegate = new QuarkConnectionResponse() {
								@Override
								public void QuarkConnectionFinish(String output) {							
									searchList = JsonMethodsForQuark.parseSearchResultAssetViewJSON(output);
									searchListAdapter = new SearchResultAdapter(ctx, searchList);
									searchListView.setAdapter(searchListAdapter);
									searchListAdapter.notifyDataSetChanged();
									searchResultText.setText(""+searchList.size()+" "+ctx.getResources().getString(R.string.search_result));
									sortArea.setVisibility(RelativeLayout.VISIBLE);
								}
							};							
							String encodedSearchPath2 = Uri.encode(encodedSearchPath, IxreRelBLUApplication.ALLOWED_URI_CHARS);
							asyncSearchConnection.execute(QuarkConfigurations.API_URL+encodedSearchPath2);
							// Stored in HomeActivity so that onCreateView can restore this query
							// the next time the fragment is built.
							HomeActivity.searchedText=searchedText;
						}
						else {
							searchResultText.setText("");
							searchList.clear();
							if( searchListAdapter  != null){
								searchListAdapter.notifyDataSetChanged();
							}
						}
					// Runs for every search action, whether or not a request was sent.
					HomeActivity.hideKeyboard(ctx,HomeActivity.bar);
					HomeActivity.easyTracker.send(MapBuilder.createEvent("action_search", "" + HomeActivity.easyTracker.get("&cd"), "" + searchedText, null).build());
					}
					
					// Returning false leaves the action unconsumed, so the editor's default
					// handling still runs.
					return false;
				}
			});
			
			// clear search
			buttonClearSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the text, count, list and stored query, and hides the sort area and
					// the keyboard.
					searchView.setText("");
					searchResultText.setText("");
					searchList.clear();
					searchView.clearFocus();
					if( searchListAdapter  != null){
						searchListAdapter.notifyDataSetChanged();
					}
					HomeActivity.hideKeyboard(ctx,searchView);
					sortArea.setVisibility(RelativeLayout.INVISIBLE);	
					// Null stops onCreateView from rerunning a search on the next visit.
					HomeActivity.searchedText=null;
				}
			});
			
			//item click listener
			
			searchListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					HomeActivity.hideKeyboard(ctx,searchView);
					// Opens details for the tapped result through HomePagesFragment and flags that
					// the detail came from a search.
					HomePagesFragment.createQuarkAssetDetailRequest(searchList.get(position));
					IxreRelBLUApplication.setFromSearchResult(true);
				}
			});
			
			//text watcher
			
			searchView.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {	}
				@Override
				public void afterTextChanged(Editable s) {
					// Below three trimmed characters the old results disappear at once, matching
					// the threshold of the search action; the short text is stored in HomeActivity
					// as the current query.
					if(s.toString().trim().length() < 3){				
							searchResultText.setText("");
							searchList.clear();
							sortArea.setVisibility(RelativeLayout.INVISIBLE);	
							HomeActivity.searchedText=s.toString().trim();
							if( searchListAdapter  != null){
								searchListAdapter.notifyDataSetChanged();
							}
					}
				}
			});
			
			//sort button
			
			resultOrder.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Builds a new dialog on each tap, themed with the platform dialog style; each
					// sort button asks the adapter to reorder and then closes the dialog.
					final AlertDialog sortOptions = new AlertDialog.Builder(new ContextThemeWrapper(ctx , android.R.style.Theme_Dialog)).create();
					sortOptions.setCancelable(true);
					View sortDialogView = ((SearchFragment)SearchFragment.this).getActivity().getLayoutInflater().inflate(R.layout.dialog_sort, null);
					Button sortByName = (Button)sortDialogView.findViewById(R.id.bt_dialog_sort_name);
					Button sortByYear = (Button)sortDialogView.findViewById(R.id.bt_dialog_sort_year);
					Button sortByImdb = (Button)sortDialogView.findViewById(R.id.bt_dialog_sort_imdb);
					Button goBack = (Button)sortDialogView.findViewById(R.id.bt_dialog_sort_back);
					
					sortByName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sorting goes through the adapter created by the last search
							// response.
							searchListAdapter.notifyDataSetChangedForName();	
							sortOptions.dismiss();
						}
					});
					
					sortByYear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							searchListAdapter.notifyDataSetChangedForYear();	
							sortOptions.dismiss();
						}
					});
					
					sortByImdb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							searchListAdapter.notifyDataSetChangedForImdb();	
							sortOptions.dismiss();
						}
					});
					
					goBack.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sortOptions.dismiss();
					}
				});
					// The minimum width is 80 percent of the shorter screen side, so a 1080 by
					// 1920 portrait screen gives 864; equal sides set no minimum.
					if(HomeActivity.width > HomeActivity.height){
						sortDialogView.setMinimumWidth((int)(HomeActivity.height*0.8));
					}
					if(HomeActivity.width < HomeActivity.height){
						sortDialogView.setMinimumWidth((int)(HomeActivity.width*0.8));
					}
				sortOptions.setView(sortDialogView);
				sortOptions.show();
			}
		});

		
		HomeActivity.easyTracker.set("&cd", "Arama");
		HomeActivity.easyTracker.send(MapBuilder.createAppView().build());
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Marks the app as in the foreground and restores the Search marker that onPause cleared.
		IxreRelBLUApplication.activityResumed();
		IxreRelBLUApplication.setWhichFrag("Search"); 
	}


	@Override
	public void onPause(){
		super.onPause();
		// Marks the app as paused and clears the visible-fragment marker.
		IxreRelBLUApplication.activityPaused();
		IxreRelBLUApplication.setWhichFrag(null); 
	}

}
