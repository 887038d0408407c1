/*
 * Shows recommendations after playback. readIntent takes the image id, the titles, the play URL
 * and a parcelable Content list from the intent. setupViews then builds the header thumbnail, the
 * title and a horizontal list backed by ContentAdapter. Tapping an item launches that content with
 * analytics props that carry the intent's play URL, logs the click, and finishes a running
 * PlayerActivity. A long press opens the adapter's favorite menu. onCreate sets self before
 * setupViews, because the placeholder colour and the click handlers use it.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.brivolor.exoplayer.PlayerActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;

import java.util.ArrayList;

import managers.AnalyticsTracker;
import app.base.BaseActivity;
import app.core.AppSession;
import app.ui.adapter.ContentAdapter;
import app.ui.adapter.ContentMenuAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class PlayerRecommendationActivity extends BaseActivity {
    private ImageButton backButton;
    private ImageView thumbnail;
    private TextView titleView;
    private DynamicSpacingRecyclerView recyclerView;
    private ArrayList<Content> contents;
    private ContentAdapter adapter;
    private PlayerRecommendationActivity self;
    /**
     * All four come from intent extras and are null when an extra is missing; contentTitle serves
     * only as the analytics label.
     */
    private String imageId, containerTitle, contentTitle, contentPlayUrl;

    private void readIntent() {
        Intent intent = getIntent();
        imageId = intent.getStringExtra("imageId");
        containerTitle = intent.getStringExtra("containerTitle");
        contentTitle = intent.getStringExtra("contentTitle");
        contentPlayUrl = intent.getStringExtra("contentPlayUrl");
        contents = intent.getParcelableArrayListExtra("contents");
    }

    private void setupViews() {
        backButton = (ImageButton) findViewById(R.id.bt_player_recommendation_back);
        titleView = (TextView) findViewById(R.id.tv_player_recommendation_title);
        thumbnail = (ImageView) findViewById(R.id.iv_player_recommendation);
        recyclerView = (DynamicSpacingRecyclerView) findViewById(R.id.rv_player_recommendation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.contentItemDecorationEnable();


        // Logs a dismiss event labelled with the content title, then closes this screen only.
        backButton.setOnClickListener(view -> {
            AnalyticsTracker.getInstance().sendEvent(3,
                    App.getInstance().getString(R.string.action_player_recommendation),
                    App.getInstance().getString(R.string.playerNextEpisodeOrRecommendationDismissDialog),
                    contentTitle,
                    0);
            finish();
        });

        // For example, containerTitle "Series" gives "Series " followed by the localized
        // recommendation title; a missing extra shows "null" instead.
        titleView.setText(String.format("%s %s", containerTitle, getString(R.string.playerRecommendationTitle)));

        // With screen width 3, height 7 and imageId "abc", the path becomes "/50/3x7/abc" after the
        // service image URL.
        RequestBuilder<android.graphics.drawable.Drawable> imageRequest = Glide.with(App.getInstance()).load(
                AppSession.getInstance()
                        .getAppConfig()
                        .getServiceImageUrl() + String.format("/50/%sx%s/%s", getScreenWidth(), getScreenHeight(), imageId));

        // The placeholder shows the app background colour until the image has loaded into the
        // thumbnail.
        imageRequest.placeholder(new android.graphics.drawable.ColorDrawable(ContextCompat.getColor(self, R.color.app_background)));
        imageRequest.into(thumbnail);

        adapter = new ContentAdapter(this, contents);
        adapter.setViewType(0);
        adapter.setHideBadges(true);
        adapter.setOnItemClickListener((ContentMenuAdapter.ItemClickListener) position -> {
            Props props = new Props();
            // Every item gets the same play URL from the intent, not one taken from the tapped
            // Content. The string resources tag the launch as coming from the next-episode/similar
            // widget.
            props.setUrl(contentPlayUrl);
            props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNamePlayerNextEpisodeSimilar));
            props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitlePlayerNextEpisodeSimilar));
            props.setType(App.getInstance().getString(R.string.widgetAnalysisTypePlayerNextEpisodeSimilar));
            props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeRecommendation));

            adapter.getItems().get(position).contentLauncher(self, false, true, false, null, null, props);
            AnalyticsTracker.getInstance().sendEvent(3,
                    App.getInstance().getString(R.string.action_player_recommendation),
                    App.getInstance().getString(R.string.playerNextEpisodeOrRecommendationClickDetail),
                    contentTitle,
                    0);
            // After the launch, a PlayerActivity that is still open and not already finishing is
            // closed. This screen itself is not finished here.
            if (PlayerActivity.getInstance() != null && !PlayerActivity.getInstance().isFinishing()) {
                PlayerActivity.getInstance().finish();
            }
        });

        adapter.setOnItemLongClickListener((ContentMenuAdapter.ItemLongClickListener) position -> {
            // Looks up the tapped row's view by adapter position so the menu can anchor to it.
            adapter.showFavoriteMenu(self, recyclerView.findViewHolderForAdapterPosition(position).itemView, adapter.getItems().get(position));
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_name_player_recommendation);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_recommendation);
        self = this;
        readIntent();
        setupViews();
    }

    @Override
    protected void hideProgress() {
    }
}
