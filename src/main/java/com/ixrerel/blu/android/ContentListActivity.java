/*
 * Shows a grid of content posters loaded from one of three sources picked from the launching
 * intent: a page fetched by deep link URL, a person's contents from ConfigClient when the request
 * type is 0, or a control page from AgwApi when it is 1. onCreate reads the extras before
 * setupViews, which builds the grid and toolbar and then starts the load. Each successful load
 * passes its list and props to showContents, which replaces the adapter. Failures and empty
 * results open an ErrorDialog whose retry reruns the matching loader and whose cancel finishes the
 * activity.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.model.Person;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.RetryPolicy;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsGridLayoutManager;
import com.google.android.material.appbar.MaterialToolbar;

import app.api.AgwApi;

import java.util.ArrayList;

import app.base.BaseActivity;

import app.ui.adapter.PosterAdapter;

import app.ui.ErrorDialog;

import router.AppRouter;

import config.ConfigClient;

public class ContentListActivity extends BaseActivity {

    /**
     * Holds this activity once onCreate has run; the adapter, layout manager and click handlers
     * use it as their Context, so setupViews must not run before it is set.
     */
    private ContentListActivity context;

    // Main components
    private MaterialToolbar toolbar;
    private DynamicSpacingRecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Filled by readIntentExtras; a non-null deepLinkUrl makes the deep link path win over
     * requestType, both in setupViews and in AGW retries.
     */
    private String contentId, contentTitle, vodType, deepLinkUrl;
    /**
     * 0 selects the person request and 1 the control page; the default -1, or any other value,
     * matches no case in loadContent, so nothing is loaded.
     */
    private int requestType;
    private Props props;

    // Content adapter
    private PosterAdapter adapter;

    /**
     * Requests the page behind deepLinkUrl and shows the contents of its first control, also
     * taking the toolbar title from that control's props.
     */
    private void loadDeepLinkContent() {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getPageByUrl(deepLinkUrl, new BaseCallbackAgw<Page>() {
            @Override
            public void onSuccess(Page result) {
                // The list is shown only when the controls exist, are non-empty and the first one
                // has contents; otherwise, e.g. for an empty controls list, the spinner is hidden
                // and a retry/cancel sheet is shown instead.
                if (result.getData().getModel().getControls() != null &&
                        !result.getData().getModel().getControls().isEmpty() &&
                        result.getData().getModel().getControls().get(0) != null &&
                        result.getData().getModel().getControls().get(0).getContents() != null) {
                    showContents(result.getData().getModel().getControls().get(0).getContents(),
                            result.getData().getModel().getControls().get(0).getProps());
                    // Only this path overrides the title taken from the intent extras.
                    getSupportActionBar().setTitle(result.getData().getModel()
                            .getControls().get(0).getProps().getTitle());
                } else {
                    loadingView.setVisibility(View.GONE);
                    new ErrorDialog()
                            .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingContent))
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::onRetry)
                            .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onCancel)
                            .showSheet(getSupportFragmentManager());
                }
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponse) {
                loadingView.setVisibility(View.GONE);
                showAgwError(baseResponse);
            }

            // Inside the anonymous callback, this::onRetry and this::onCancel resolve to these
            // private methods, so retry reruns the deep link request rather than loadContent.
            private void onRetry(View v) {
                loadDeepLinkContent();
            }

            private void onCancel(View v) {
                finish();
            }
        });
    }

    /**
     * Each call builds a new PosterAdapter and replaces the RecyclerView's adapter, so after a
     * retry only the latest list is shown.
     */
    private void showContents(ArrayList<Content> contents, Props props) {
        loadingView.setVisibility(View.GONE);
        adapter = new PosterAdapter(context, contents, null);
        adapter.setViewType(1);
        // A click launches the item with the props from the response that produced this list, not
        // with the props field read from the intent.
        adapter.setClickListener(pos -> launchContent(props, pos));
        adapter.setLongClickListener(this::showContentOptions);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Used for ConfigClient failures; showAgwError handles AgwApi failures. Retry reloads through
     * loadContent, or through loadDeepLinkContent when a deep link URL is set.
     */
    private void showError(BaseResponse baseResponse) {
        ErrorDialog errorDialog = new ErrorDialog();
        // Retry here is wired to onRetryClicked, which calls loadContent only.
        errorDialog.setMessage(baseResponse.getMessage())
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::onRetryClicked)
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onCancelClicked);
        // 669: the service is unavailable, offer offline mode
        if (baseResponse.getCode() == 669) {
            errorDialog.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), this::onOfflineClicked);
        }
        errorDialog.showSheet(getSupportFragmentManager());
    }

    /**
     * Retry goes through onAgwRetryClicked, which repeats whichever AGW path setupViews chose;
     * cancel finishes the activity.
     */
    private void showAgwError(BaseResponseAgw baseResponse) {
        new ErrorDialog()
                .setMessage(baseResponse.getMessage())
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::onAgwRetryClicked)
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onAgwCancelClicked)
                .showSheet(getSupportFragmentManager());
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        contentId = intent.getStringExtra("content_id");
        contentTitle = intent.getStringExtra("content_title");
        // A missing or empty vod_type extra falls back to "SVOD".
        vodType = TextUtils.isEmpty(intent.getStringExtra("vod_type")) ?
                "SVOD" : intent.getStringExtra("vod_type");
        requestType = intent.getIntExtra("type_request", -1);
        props = intent.getParcelableExtra("props");
        // For a person request the localized search suffix is appended after a space, e.g. the
        // title "Name" becomes "Name " followed by that string; other types keep the extra
        // unchanged.
        if(requestType == 0){
            contentTitle = contentTitle + " "+App.getInstance().getLocalizedResources().getString(R.string.search_film_and_serie);
        }else {
            contentTitle = intent.getStringExtra("content_title");
        }
        deepLinkUrl = intent.getStringExtra("deep_link_url");
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.person_category_recycler);
        loadingView = findViewById(R.id.loading_view);

        // The grid's column count is RetryPolicy.maxRetries.
        recyclerView.setLayoutManager(new NoPredictiveAnimationsGridLayoutManager(context, RetryPolicy.maxRetries));
        recyclerView.contentGridItemDecorationEnable();

        // The toolbar must be installed as the action bar before getSupportActionBar is used on
        // the next lines.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(contentTitle);

        // The load starts only after the views exist, because each loader toggles loadingView
        // straight away.
        if (deepLinkUrl != null) {
            loadDeepLinkContent();
        } else {
            loadContent();
        }
    }

    private void loadContent() {
        switch (requestType) {
            case 0:
                loadingView.setVisibility(View.VISIBLE);
                ConfigClient.getPersonContents(contentId, new BaseCallback<Person.Data>() {
                    @Override
                    public void onSuccess(Person.Data result) {
                        // A success with no contents or a null list is handled like a failure, but
                        // it shows the generic loading error text rather than a server message.
                        if (result.getModel().getContents() != null && result.getModel().getContents().getList() != null) {
                            showContents(result.getModel().getContents().getList(), result.getProps());
                        } else {
                            loadingView.setVisibility(View.GONE);
                            new ErrorDialog()
                                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingContent))
                                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::onRetry)
                                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onCancel)
                                    .showSheet(getSupportFragmentManager());
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse errorResponse) {
                        loadingView.setVisibility(View.GONE);
                        // ConfigClient failures go to showError, which can add an offline-mode
                        // button; the AGW failures below use showAgwError, which has no such
                        // button.
                        showError(errorResponse);
                    }

                    private void onRetry(View v) {
                        loadContent();
                    }

                    private void onCancel(View v) {
                        finish();
                    }
                });
                break;
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                AgwApi.getControlPage(contentId, new BaseCallbackAgw<Page>() {
                    @Override
                    public void onSuccess(Page result) {
                        // Same first-control checks as the deep link path, but here the toolbar
                        // title is left as the intent gave it.
                        if (result.getData().getModel().getControls() != null &&
                                !result.getData().getModel().getControls().isEmpty() &&
                                result.getData().getModel().getControls().get(0) != null &&
                                result.getData().getModel().getControls().get(0).getContents() != null) {
                            showContents(result.getData().getModel().getControls().get(0).getContents(),
                                    result.getData().getModel().getControls().get(0).getProps());
                        } else {
                            loadingView.setVisibility(View.GONE);
                            new ErrorDialog()
                                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingContent))
                                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::onRetry)
                                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onCancel)
                                    .showSheet(getSupportFragmentManager());
                        }
                    }

                    @Override
                    public void onFailure(BaseResponseAgw baseResponse) {
                        loadingView.setVisibility(View.GONE);
                        showAgwError(baseResponse);
                    }

                    private void onRetry(View v) {
                        loadContent();
                    }

                    private void onCancel(View v) {
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected String getScreenName() {
        // For a person request this includes the appended search suffix.
        return contentTitle;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_list);

        context = this;

        // Extras must be read before setupViews, which uses contentTitle, deepLinkUrl and
        // requestType to set the title and pick the loader.
        readIntentExtras();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes the activity, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void launchContent(Props props, int pos) {
        // The position comes from the adapter click, so it indexes the adapter's current list; the
        // entry is cast to Content.
        Content content = (Content) adapter.getContents().get(pos);
        content.contentLauncher(context,false,false,false,null,null,props);
    }

    private void showContentOptions(int pos) {
        // The anchor is the item view at that position, taken from its view holder in the
        // RecyclerView.
        View anchorView = recyclerView.findViewHolderForAdapterPosition(pos).itemView;
        Content content = (Content) adapter.getContents().get(pos);
        adapter.showFavoriteMenu(context, anchorView, content);
    }

    private void onRetryClicked(View v) {
        loadContent();
    }

    private void onCancelClicked(View v) {
        finish();
    }

    /**
     * Offered only for error code 669 in showError; opens offline mode through AppRouter.
     */
    private void onOfflineClicked(View v) {
        AppRouter.getInstance().openOfflineMode(context);
    }

    /**
     * Mirrors the choice in setupViews, so a failed deep link load is retried by URL and any other
     * load by requestType.
     */
    private void onAgwRetryClicked(View v) {
        if (deepLinkUrl != null) {
            loadDeepLinkContent();
        } else {
            loadContent();
        }
    }

    private void onAgwCancelClicked(View v) {
        finish();
    }

    /**
     * Overrides the base progress hook by hiding the loading view.
     */
    @Override
    protected void hideProgress() { loadingView.setVisibility(View.GONE); }
}
