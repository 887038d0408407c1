/*
 * Builds the home screen's vertical list, where each row is one server-supplied control rendered
 * with its own nested adapter. The constructor keeps only controls whose names are known and that
 * have enough items. getItemViewType maps each kept control's name to one of eight row types, and
 * onCreateViewHolder and onBindViewHolder dispatch on that type to the matching holder and bind
 * method. Click handlers look up the row's props through the holder's current adapter position.
 * Some state is shared across rows: the promo page indices, the history paging counters, and the
 * favorites adapter that onFavoriteChanged refreshes.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.databinding.ObservableInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.model.HeadlineImpression;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.delivery.UserWidget;
import lorravia.userhistory.model.update.ContentVisibility;

import app.core.ContentCache;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.ViewType;
import com.ixrerel.blu.android.interfaces.FragmentNavigator;
import com.ixrerel.blu.android.models.userhistory.Histories;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.AgwAdResponse;
import com.ixrerel.blu.android.retrofitagw.model.AgwContentResponse;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.RetryPolicy;
import com.ixrerel.blu.android.views.CircleIndicatorView;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsGridLayoutManager;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import app.api.AgwApi;

import java.util.ArrayList;

import app.base.BaseActivity;

import managers.SessionManager2;

/**
 * Implements the carousel's favorite listener so that a favorite toggled inside a promo page can
 * refresh the favorites row of this same list.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PromoCarouselAdapter.FavoriteClickListener {

    /**
     * Row view types. The values only need to differ from each other. getItemViewType returns -1
     * for names not listed here, and onCreateViewHolder has no holder for -1, so filterControls
     * keeps only names that map to one of these.
     */
    private final int TYPE_PROMO = 0;
    private final int TYPE_REMAINING = 1;
    private final int TYPE_COLLECTION = 2;
    private final int TYPE_LIVE = 3;
    private final int TYPE_CATEGORIES = 4;
    private final int TYPE_CHOICES_LIST = 5;
    private final int TYPE_GENRES = 6;
    private final int TYPE_ADS = 7;

    /**
     * Passed down to every nested adapter and content launcher so they all drive the same loading
     * indicator.
     */
    private LoadingView loadingView;

    private FragmentNavigator navigator;
    BaseActivity activity;
    /**
     * Rows actually shown, built by filterControls. Row positions in this adapter are indexes into
     * this list, so removeItem must keep the list and the notifications in step.
     */
    ArrayList<Page.Data.Model.Control> controls;

    private String pageUrl;
    private String pageId;

    /**
     * Count of extra history pages requested by the lazy loader. The first scroll-triggered fetch
     * raises it to 1 and asks with skip 12, the next with skip 24, and so on.
     */
    private int pageIndex = 0;

    /**
     * Set before a history request and cleared in its success callback, so only one page request
     * is in flight at a time.
     */
    private boolean historyLoading;

    /**
     * Set once a history page comes back empty, which stops the scroll listener from requesting
     * more.
     */
    private boolean historyExhausted;

    /**
     * The favorites row's adapter from its most recent bind. It is null until such a row is bound,
     * and onFavoriteChanged does nothing while it is null.
     */
    private PosterAdapter favoritesAdapter;

    private boolean showAds = false;

    private AdManagerAdView adView;

    /**
     * Passed inverted to the poster adapters of the generic collection rows in bindCollection.
     */
    private boolean expanded = true;

    /**
     * Promo paging state kept on the adapter, not per holder, so every promo row reads and writes
     * the same three fields.
     */
    int currentPromoIndex = 0;

    int previousPromoIndex = 0;

    /**
     * True right after a wrap jump. It stops the next idle event on an unchanged page from
     * wrapping straight back.
     */
    boolean wrapping = false;

    private OriginalsListener originalsListener;

    /**
     * The activity must also implement FragmentNavigator, or the cast below throws. The given list
     * is filtered into a new list and is not kept itself.
     */
    public HomeAdapter(BaseActivity activity, ArrayList<Page.Data.Model.Control> list,
                       LoadingView loadingView, OriginalsListener originalsListener) {
        this.activity = activity;
        this.loadingView = loadingView;
        this.originalsListener = originalsListener;
        this.navigator = (FragmentNavigator) activity;
        filterControls(list);
    }

    /**
     * Takes effect only on rows bound after the call, because the value is read in bindCollection.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    @Override
    public int getItemCount() {
        return controls.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Several collection names share TYPE_COLLECTION. bindCollection later tells them apart
        // again by name to choose the data source and the title behaviour.
        switch (controls.get(position).getIxName()) {
            case "Promo": {
                return TYPE_PROMO;
            }
            case "RemainingCollectionMobile": {
                return TYPE_REMAINING;
            }
            case "RecommendationCollectionMobile":
            case "RentList":
            case "FavoriteCollectionMobile":
            case "EditorChoices": {
                return TYPE_COLLECTION;
            }
            case "LiveCollection": {
                return TYPE_LIVE;
            }
            case "EditorCategories": {
                return TYPE_CATEGORIES;
            }
            case "EditorChoicesList": {
                return TYPE_CHOICES_LIST;
            }
            case "Genres": {
                return TYPE_GENRES;
            }
            case "WidgetAds": {
                return TYPE_ADS;
            }
            default: {
                return -1;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own type so that each cast matches the holder class
        // onCreateViewHolder built for that type. Categories, genres, live, remaining and
        // collection rows all share CollectionViewHolder.
        switch (holder.getItemViewType()) {
            case TYPE_PROMO:
                bindPromo((PromoViewHolder) holder, position);
                break;
            case TYPE_REMAINING:
            case TYPE_COLLECTION:
            case TYPE_LIVE:
            case TYPE_CATEGORIES:
            case TYPE_GENRES:
                bindCollection((CollectionViewHolder) holder, position);
                break;
            case TYPE_CHOICES_LIST:
                bindGridCollection((GridViewHolder) holder, position);
                break;
            case TYPE_ADS:
                bindAdView((AdViewHolder) holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_CHOICES_LIST inflates the same container layout as the collection rows.
        // GridViewHolder then turns its recycler into a grid instead of a horizontal list.
        switch (viewType) {
            case TYPE_PROMO:
                return new PromoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_homepage_promo_container, parent, false));
            case TYPE_REMAINING:
            case TYPE_COLLECTION:
            case TYPE_LIVE:
            case TYPE_CATEGORIES:
            case TYPE_GENRES:
                return new CollectionViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_homepage_collection_container, parent, false));
            case TYPE_CHOICES_LIST:
                return new GridViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_homepage_collection_container, parent, false));
            case TYPE_ADS:
                return new AdViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_ads_container, parent, false));
        }
        // Reached only for types with no case above, such as -1.
        return null;
    }

    private void bindAdView(AdViewHolder holder, int position) {

        // Ads need both the user's ads flag and the "brivolor" region. If either check fails, the
        // method returns before the container is touched.
        if (!SessionManager2.getInstance().getUser().isAdsVisible()) {
            return;
        }
        if (!"brivolor".equals(SessionManager2.getInstance().getClientInfo().getRegion())) {
            return;
        }
        // The container is made visible before the banner data is checked. When the banner or its
        // ad unit is missing, the container is set to GONE again below, so a recycled holder
        // doesn't show an empty slot.
        holder.adContainer.setVisibility(View.VISIBLE);
        holder.adContainer.removeAllViews();
        // A new ad view is created on every bind and stored in the shared field, so the field
        // always refers to the most recently bound ad row.
        adView = new AdManagerAdView(activity);
        // The page id set through setPageId is sent as custom targeting, so it should be set
        // before the ad rows bind.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().addCustomTargeting("BrivoLor_pageid", pageId).build();

        AgwAdResponse agwAd = controls.get(position).getBanners();
        if (agwAd == null || agwAd.getAdUnit() == null) {
            holder.adContainer.setVisibility(View.GONE);
            return;
        }
        adView.setAdUnitId(agwAd.getAdUnit());

        adView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adView);

        // Falls back to the standard banner size when the control gives no size.
        AdSize adSize = agwAd.getAdSize() != null ? agwAd.getAdSize() : AdSize.BANNER;

        adView.setAdSizes(adSize);
        adView.loadAd(adRequest);
    }

    private void bindPromo(PromoViewHolder holder, int position) {
        holder.pager.setVisibility(View.VISIBLE);
        holder.indicator.setVisibility(View.VISIBLE);
        Float.parseFloat(App.getInstance().getString(R.string.promoHeight));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.pager.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        float scale = activity.getResources().getDisplayMetrics().density;
        // Sets a fixed pager height in dp converted to pixels, with +0.5 to round. For example, at
        // density 2.0 a phone gets 412*2+0.5 = 824.5, which becomes 824 px, and a tablet gets
        // 552*2+0.5 = 1104.5, which becomes 1104 px.
        int height = App.getInstance().isTablet() ? (int) ((552.0f * scale) + 0.5f) : (int) ((412.0f * scale) + 0.5f);
        params.height = height;
        // The indicator gets one dot per promo content, the same count the carousel pages through.
        holder.indicator.setIndicatorAmount(controls.get(position).getContents().size());
        // This writes the page URL into the control's shared props before the carousel receives
        // them, when the control has props.
        if (controls.get(position).getProps() != null)
            controls.get(position).getProps().setUrl(pageUrl);
        // A fresh carousel adapter is built on every bind, with this adapter as its favorite
        // listener.
        PromoCarouselAdapter carouselAdapter = new PromoCarouselAdapter(controls.get(position).getContents(), activity,
                loadingView, controls.get(position).getProps(), this);
        // Holders are recycled, so the callback from an earlier bind is removed first. Otherwise
        // the old callback would keep updating the indicator and sending impressions for the wrong
        // row's contents.
        if (holder.pageChangeCallback != null) {
            holder.pager.unregisterOnPageChangeCallback(holder.pageChangeCallback);
            holder.pageChangeCallback = null;
        }
        holder.pager.setAdapter(carouselAdapter);
        holder.pager.setClipChildren(false);
        // The observable decouples page selection from the indicator. Each set() in onPageSelected
        // moves the selected dot through this callback.
        ObservableInt currentIndex = new ObservableInt();
        currentIndex.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                holder.indicator.setSelectedIndicator(currentIndex.get());
            }
        });
        ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {

            // Captured at bind time and used as the last index for wrapping. For 5 contents, the
            // ends are 0 and 4.
            final int contentCount = controls.get(position).getContents().size();

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle scroll state. If the page index has not changed since the
                // last idle event, the user dragged against an end. For example, with 5 pages and
                // the current index 0, this jumps to 4 without animation; from 4 it jumps to 0. A
                // drag that settles on a middle page with no change moves nothing but still sets
                // wrapping.
                if (state == 0) {
                    // An idle state on the same page means the user swiped past an end: jump to the other end.
                    if (previousPromoIndex == currentPromoIndex && !wrapping) {
                        if (currentPromoIndex == 0) {
                            holder.pager.setCurrentItem(contentCount - 1, false);
                        } else if (currentPromoIndex == contentCount - 1)
                            holder.pager.setCurrentItem(0, false);
                        wrapping = true;
                    } else {
                        // A real page change clears the flag, so the next drag against an end can
                        // wrap again.
                        wrapping = false;
                    }
                    previousPromoIndex = currentPromoIndex;
                }
            }

            @Override
            public void onPageSelected(int page) {
                // Each selected page updates the shared index, moves the indicator, sets the stats
                // item id and sends a headline impression with that content's title and test
                // variation.
                currentPromoIndex = page;
                currentIndex.set(page);
                LorraViaStats.getInstance().getBase().uponBase()
                        .setItemId(controls.get(position).getContents().get(page).getId())
                        .build();

                HeadlineImpression headline = new HeadlineImpression.Builder()
                        .setContentTitle(controls.get(position).getContents().get(page).getTitle())
                        .setTestVariation(controls.get(position).getContents().get(page).getVariation())
                        .build();
                headline.sendHeadlineImpression();
            }

        };
        holder.pageChangeCallback = pageChangeCallback;
        holder.pager.registerOnPageChangeCallback(pageChangeCallback);
        // Posted to the view's queue so that page 0 is reported once after this bind. This sets
        // the first dot, resets the shared index to 0 and sends the first impression without any
        // swipe.
        holder.pager.post(() -> notifyFirstPage(pageChangeCallback));
    }

    private static void notifyFirstPage(ViewPager2.OnPageChangeCallback pageChangeCallback) {
        pageChangeCallback.onPageSelected(0);
    }

    private void bindCollection(CollectionViewHolder holder, int position) {
        // Re-dispatches on the holder's type because five row types share CollectionViewHolder.
        // Each branch sets its own visibility, title and nested adapter.
        switch (holder.getItemViewType()) {
            case TYPE_REMAINING: {
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(controls.get(position).getTitle());
                RemainingsAdapter remainingsAdapter = new RemainingsAdapter(activity, controls.get(position).getContents());
                // The remaining-items row has three actions: a click launches the item, a long
                // click opens its menu, and the secondary click hides it through hideContent.
                remainingsAdapter.setClickListener(contentPosition -> onRemainingItemClick(remainingsAdapter, holder, contentPosition));
                remainingsAdapter.setLongClickListener(contentPosition -> onItemLongClick(remainingsAdapter, holder, contentPosition));
                remainingsAdapter.setSecondaryClickListener(contentPosition -> hideContent(remainingsAdapter, holder, contentPosition));
                // The lazy loader is (re)attached on every bind so that it refers to this bind's
                // adapter.
                attachLazyLoader(holder, remainingsAdapter);
                holder.recyclerView.setAdapter(remainingsAdapter);
                break;
            }
            case TYPE_COLLECTION: {
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(controls.get(position).getTitle());

                // Only a row titled exactly "Originals" shows the logo and the see-all link. Other
                // rows clear both, along with the click listener, because the holder may earlier
                // have been bound to the Originals row.
                if (controls.get(position).getTitle().equals("Originals")) {
                    holder.logoView.setVisibility(View.VISIBLE);
                    holder.seeAllView.setVisibility(View.VISIBLE);
                    holder.seeAllView.setClickable(true);
                    holder.seeAllView.setOnClickListener(this::onOriginalsClick);
                } else {
                    holder.logoView.setVisibility(View.GONE);
                    holder.seeAllView.setVisibility(View.GONE);
                    holder.seeAllView.setClickable(false);
                    holder.seeAllView.setOnClickListener(null);
                }

                switch (controls.get(position).getIxName()) {
                    // The favorites row takes its items from the content cache, not from the
                    // control. Its adapter is stored in the field so that onFavoriteChanged can
                    // replace its contents later.
                    case "FavoriteCollectionMobile": {
                        holder.titleView.setClickable(true);
                        holder.titleView.setTextColor(activity.getResources().getColorStateList(R.color.selector_contract_text));
                        holder.titleView.setOnClickListener(this::onWatchListClick);
                        ArrayList<Content> list = ContentCache.getInstance().getContentByIdAsList();
                        favoritesAdapter = new PosterAdapter(activity, list, null);
                        favoritesAdapter.setViewType(0);
                        favoritesAdapter.setClickListener(contentPosition -> onFavoriteItemClick(holder, contentPosition));
                        holder.recyclerView.setAdapter(favoritesAdapter);
                        break;
                    }
                    // The rent row also takes its items from the cache, and its title opens the
                    // full rents page.
                    case "RentList": {
                        holder.titleView.setClickable(true);
                        holder.titleView.setTextColor(activity.getResources().getColorStateList(R.color.selector_contract_text));
                        holder.titleView.setOnClickListener(this::onRentsClick);
                        PosterAdapter rentAdapter = new PosterAdapter(activity, ContentCache.getInstance().getSecondaryContentAsList(), null);
                        rentAdapter.setViewType(0);
                        rentAdapter.setClickListener(contentPosition -> onRentItemClick(rentAdapter, holder, contentPosition));
                        holder.recyclerView.setAdapter(rentAdapter);
                        break;
                    }
                    default: {
                        // Generic collections use non-clickable white titles, which resets the
                        // clickable style a favorites or rent row may have left on this holder.
                        holder.titleView.setClickable(false);
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.whiteColor));
                        PosterAdapter adapter = new PosterAdapter(activity, controls.get(position).getContents(), null);
                        adapter.setViewType(0);
                        adapter.setClickListener(contentPosition -> onGenreItemClick(adapter, holder, contentPosition));
                        adapter.setExpanded(!expanded);
                        holder.recyclerView.setAdapter(adapter);
                        break;
                    }
                }
                break;
            }
            case TYPE_CATEGORIES: {
                holder.recyclerView.setVisibility(View.VISIBLE);
                ((ConstraintLayout.LayoutParams) holder.recyclerView.getLayoutParams()).topMargin = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16));
                WideCategoriesAdapter catAdapter = new WideCategoriesAdapter(activity, controls.get(position).getContents());
                catAdapter.setClickListener(contentPosition -> onPosterItemClick(catAdapter, holder, contentPosition));
                holder.recyclerView.setAdapter(catAdapter);
                break;
            }
            case TYPE_LIVE: {
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(controls.get(position).getTitle());
                LiveCollectionAdapter liveAdapter = new LiveCollectionAdapter(activity, controls.get(position).getContents());
                liveAdapter.setClickListener(contentPosition -> onThumbnailItemClick(liveAdapter, holder, contentPosition));
                holder.recyclerView.setAdapter(liveAdapter);
                break;
            }
            case TYPE_GENRES: {
                holder.recyclerView.setVisibility(View.VISIBLE);
                ((ConstraintLayout.LayoutParams) holder.recyclerView.getLayoutParams()).topMargin = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16));
                GenreCategoriesAdapter genreCategoriesAdapter = new GenreCategoriesAdapter(controls.get(position).getContents(), activity);
                genreCategoriesAdapter.setClickListener(contentPosition -> onChannelItemClick(genreCategoriesAdapter, holder, contentPosition));
                holder.recyclerView.setAdapter(genreCategoriesAdapter);
                break;
            }
        }
    }

    private void bindGridCollection(GridViewHolder holder, int position) {
        // Grid rows always hide the title and use poster view type 1, where the horizontal
        // collections use 0.
        holder.recyclerView.setVisibility(View.VISIBLE);
        holder.titleView.setVisibility(View.GONE);
        holder.titleView.setClickable(false);
        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.whiteColor));
        PosterAdapter adapter = new PosterAdapter(activity, controls.get(position).getContents(), null);
        adapter.setViewType(1);
        adapter.setClickListener(contentPosition -> onGridItemClick(adapter, holder, contentPosition));
        holder.recyclerView.setAdapter(adapter);
    }

    private void onRemainingItemClick(RemainingsAdapter adapter, CollectionViewHolder viewHolder, int contentPosition) {
        // Each click handler reads the row's props through getAdapterPosition() at click time, not
        // through the position from bind time, so rows removed above don't make it pick up another
        // row's props.
        Content content = adapter.getItems().get(contentPosition);
        content.contentLauncher(activity, false, false, true,
                loadingView, null, controls.get(viewHolder.getAdapterPosition()).getProps());
    }

    private void onChannelItemClick(GenreCategoriesAdapter adapter, CollectionViewHolder viewHolder, int contentPosition) {
        Content channel = adapter.getData().get(contentPosition);
        // The channel's URL is overwritten with the content type of the first item of the first
        // row before launching.
        channel.setUrl(controls.get(0).getContents().get(0).getContentType());
        channel.contentLauncher(activity, true, false, false,
                loadingView, null, controls.get(viewHolder.getAdapterPosition()).getProps());
    }

    private void onThumbnailItemClick(LiveCollectionAdapter adapter, CollectionViewHolder viewHolder, int contentPosition) {
        Content content = adapter.getContents().get(contentPosition);
        content.contentLauncher(activity, false, false, true,
                loadingView, null, controls.get(viewHolder.getAdapterPosition()).getProps());
    }

    private void onPosterItemClick(WideCategoriesAdapter adapter, CollectionViewHolder viewHolder, int contentPosition) {
        Content content = adapter.getItems().get(contentPosition);
        content.contentLauncher(activity, true, false, false, loadingView, null, controls.get(viewHolder.getAdapterPosition()).getProps());
    }

    private void onItemLongClick(RemainingsAdapter adapter, CollectionViewHolder viewHolder, int contentPosition) {
        // The menu is anchored to the clicked item's view, found in the nested recycler by its
        // position there.
        View anchor = viewHolder.recyclerView.findViewHolderForAdapterPosition(contentPosition).itemView;
        Content content = adapter.getItems().get(contentPosition);
        adapter.showContentMenu(activity, anchor, content, loadingView, controls.get(viewHolder.getAdapterPosition()).getProps());
    }

    private void onOriginalsClick(View view) {
        originalsListener.onClick();
    }

    private void onWatchListClick(View view) {
        navigator.navigateTo(FragmentNavigator.PageRoute.MyWatchList);
    }

    private void onFavoriteItemClick(CollectionViewHolder viewHolder, int contentPosition) {
        // Reads from the favoritesAdapter field, so a click after a refresh resolves against the
        // refreshed list.
        Content content = favoritesAdapter.getContents().get(contentPosition);
        content.contentLauncher(activity, false, false, false,
                loadingView, null, controls.get(viewHolder.getAdapterPosition()).getProps());
    }

    private void onRentsClick(View view) {
        navigator.navigateTo(FragmentNavigator.PageRoute.MyRents);
    }

    private void onRentItemClick(PosterAdapter adapter, CollectionViewHolder viewHolder, int contentPosition) {
        Content content = adapter.getContents().get(contentPosition);
        content.contentLauncher(activity, false, false, false,
                loadingView, null, controls.get(viewHolder.getAdapterPosition()).getProps());
    }

    private void onGenreItemClick(PosterAdapter adapter, CollectionViewHolder viewHolder, int contentPosition) {
        Content content = adapter.getContents().get(contentPosition);
        content.contentLauncher(activity, false, false, false,
                loadingView, null, controls.get(viewHolder.getAdapterPosition()).getProps());
    }

    private void onGridItemClick(PosterAdapter adapter, GridViewHolder viewHolder, int contentPosition) {
        Content content = adapter.getContents().get(contentPosition);
        content.contentLauncher(activity, false, false, false,
                loadingView, null, controls.get(viewHolder.getAdapterPosition()).getProps());
    }

    @Override
    public void onFavoriteChanged(boolean lastTrigger) {
        if (favoritesAdapter != null) {
            AgwApi.getFavorites(1, 20, new BaseCallbackAgw<AgwContentResponse>() {
                @Override
                public void onSuccess(AgwContentResponse responseBase) {
                    // The cache is handed the response list before COMING_SOON items are removed
                    // from that same list below. For example, with 5 favorites of which 2 are
                    // COMING_SOON, the cache call receives all 5 and the row then shows 3.
                    ContentCache.getInstance().setContentById(responseBase.getContents());
                    ArrayList<Content> responseList = responseBase.getContents();
                    ArrayList<Content> removeList = new ArrayList<>();
                    for (Content data : responseList) {
                        if (data.getViewType() != null && data.getViewType().equals(ViewType.COMING_SOON)) {
                            removeList.add(data);
                        }
                    }
                    responseList.removeAll(removeList);
                    favoritesAdapter.setContents(responseList);
                    // The whole row is redrawn, because the new list can differ anywhere from the
                    // old one.
                    favoritesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(BaseResponseAgw response) {
                }
            });
        }
    }

    /**
     * Called when the Originals row's see-all link is clicked. The owner decides what it opens.
     */
    public interface OriginalsListener {
        void onClick();
    }

    private void attachLazyLoader(CollectionViewHolder holder, RemainingsAdapter remainingsAdapter) {
        // Removes the listener left by an earlier bind of this holder, so that at most one loader
        // scrolls with it and none refers to a stale adapter.
        if (holder.lazyLoader != null) {
            holder.recyclerView.removeOnScrollListener(holder.lazyLoader);
            holder.lazyLoader = null;
        }
        // Lazy loading is added only when the remote config enables it. Otherwise the
        // remaining-items row shows just the items it was bound with.
        if (SessionManager2.getInstance().getConfig().isUserHistoryWidgetLazyLoad()) {
            holder.lazyLoader = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = holder.recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = holder.recyclerView.getLayoutManager().getItemCount();
                    // The cast relies on the layout manager that CollectionViewHolder's
                    // constructor installs.
                    int pastVisibleItems = ((NoPredictiveAnimationsLinearLayoutManager) holder.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (!historyExhausted) {
                        // A request fires once the last visible item is within 6 of the end. For
                        // example, first visible 10, 4 visible and 20 total gives 14 >= 14, so a
                        // request of 12 items is made with skip pageIndex*12.
                        if ((pastVisibleItems + visibleItemCount) >= totalItemCount - 6) {
                            if (!historyLoading) {
                                historyLoading = true;
                                pageIndex++;
                                loadUserHistory(remainingsAdapter, 12, pageIndex * 12);
                            }
                        }
                    }

                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            };
            holder.recyclerView.addOnScrollListener(holder.lazyLoader);
        }
    }

    private void loadUserHistory(RemainingsAdapter adapter, int limit, int skip) {
        // Requests a page of the user's history, selecting only title, landscape image and image
        // CDN fields. limit is the page size and skip is the number of items already held.
        UserWidget request = new UserWidget.Builder()
                .setPlatform(SessionManager2.getInstance().getPlatform())
                .setLimit(limit)
                .setSkip(skip)
                .setSelect(new UserWidget.Select.Builder()
                        .selectTitle()
                        .selectLandscapeImage()
                        .selectImageCdn()
                        .build())
                .build();

        request.getUserHistoryWidget(SessionManager2.getInstance().getUser().getUserID(),
                SessionManager2.getInstance().getProfile().getId(), new Callback() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = new Gson();
                        Histories result = gson.fromJson(json, Histories.class);
                        ArrayList<Content> contentList = result.getHistoryItems();
                        // New items are appended to the cached history list. The remaining-items
                        // control in the cached page is then pointed at that list, so the cache
                        // stays consistent with what was loaded.
                        ContentCache.getInstance().getHistories().getHistoryItems().addAll(contentList);
                        for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                            if ("RemainingCollectionMobile".equals(control.getIxName())) {
                                control.setContents(ContentCache.getInstance().getHistories().getHistoryItems());
                                break;
                            }
                        }
                        // Announces the insert as starting at skip and running to the cached
                        // list's new size. For example, a cached size of 24 after appending, with
                        // skip 12, announces 12 items inserted at index 12.
                        adapter.notifyItemRangeInserted(skip,
                                ContentCache.getInstance().getHistories().getHistoryItems().size() - skip);
                        historyLoading = false;
                        // An empty page marks the history as exhausted, so the scroll listener
                        // stops requesting.
                        if (contentList.size() == 0)
                            historyExhausted = true;
                    }

                    @Override
                    public void onError(Response response) {

                    }
                });
    }

    /**
     * Keeps the page callback registered at bind, so the next bind of this holder can unregister
     * it.
     */
    private static class PromoViewHolder extends RecyclerView.ViewHolder {

        ViewPager2 pager;
        CircleIndicatorView indicator;
        ViewPager2.OnPageChangeCallback pageChangeCallback;

        PromoViewHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.vp_promo);
            indicator = view.findViewById(R.id.cpiv_promo_indicator);
        }
    }

    /**
     * Non-static because the constructor reads the adapter's activity for the layout manager.
     * lazyLoader holds the scroll listener attached for the remaining-items row, so
     * attachLazyLoader can remove it.
     */
    class CollectionViewHolder extends RecyclerView.ViewHolder {

        DynamicSpacingRecyclerView recyclerView;
        TextView titleView;
        TextView seeAllView;
        ImageView logoView;
        RecyclerView.OnScrollListener lazyLoader;

        CollectionViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_homepage_collection);
            titleView = itemView.findViewById(R.id.tv_homepage_collection_title);
            seeAllView = itemView.findViewById(R.id.tv_all_see);
            logoView = itemView.findViewById(R.id.discovery_logo);
            ((ConstraintLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin8));
            // Every collection row scrolls horizontally, and the lazy loader's cast to this layout
            // manager class depends on it.
            recyclerView.setLayoutManager(new NoPredictiveAnimationsLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.contentItemDecorationEnable();
        }

    }

    /**
     * Grid rows turn off nested scrolling so the grid moves with the outer list instead of
     * scrolling on its own. They also drop the start margin and use the larger top margin.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder {

        DynamicSpacingRecyclerView recyclerView;
        TextView titleView;

        GridViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_homepage_collection);
            titleView = itemView.findViewById(R.id.tv_homepage_collection_title);
            ((ConstraintLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16));
            ((ConstraintLayout.LayoutParams) recyclerView.getLayoutParams()).setMarginStart(0);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new NoPredictiveAnimationsGridLayoutManager(activity, RetryPolicy.maxRetries));
            recyclerView.contentGridItemDecorationEnable();
        }

    }

    /**
     * Holds the container that bindAdView clears and fills with a new ad view on each bind.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_view_container);
        }
    }

    /**
     * Builds the row list in server order. Controls without a name, or with a name not listed, are
     * dropped. Content-backed rows need non-null contents with at least the control's minimum
     * count; for example, a minimum of 3 with 2 contents drops the row. Favorites, rent and
     * recommendation rows are checked against the sizes of their cache lists instead. Ad rows are
     * always kept.
     */
    private void filterControls(ArrayList<Page.Data.Model.Control> list) {
        controls = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String control = list.get(i).getIxName();
            if (control == null) continue;
            switch (control) {
                case "Promo":
                case "RemainingCollectionMobile":
                case "EditorCategories":
                case "EditorChoicesList":
                case "EditorChoices":
                case "LiveCollection":
                case "Genres": {
                    if (list.get(i).getContents() != null) {
                        if (list.get(i).getContents().size() >= list.get(i).getCount().getMin())
                            controls.add(list.get(i));
                    }
                    break;
                }
                case "FavoriteCollectionMobile": {
                    if (ContentCache.getInstance().getContentByIdAsList().size() >= list.get(i).getCount().getMin())
                        controls.add(list.get(i));
                    break;
                }
                case "RentList": {
                    if (ContentCache.getInstance().getSecondaryContentAsList().size() >= list.get(i).getCount().getMin())
                        controls.add(list.get(i));
                    break;
                }
                case "RecommendationCollectionMobile": {
                    if (ContentCache.getInstance().getRecentContent().size() >= list.get(i).getCount().getMin())
                        controls.add(list.get(i));
                    break;
                }
                case "WidgetAds": {
                    controls.add(list.get(i));
                    break;
                }
            }
        }
    }

    final void removeItem(int index) {
        // Removes the row, then notifies the removal and a change over the following positions, so
        // the rows after it rebind at their new positions.
        controls.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, controls.size());
    }

    /**
     * Hides the item's parent container for this user through the visibility request, and changes
     * the list only after the server confirms.
     */
    private void hideContent(RemainingsAdapter adapter, CollectionViewHolder viewHolder, int contentPosition) {
        ContentVisibility request = new ContentVisibility.Builder()
                .setUserId(SessionManager2.getInstance().getUser().getUserID())
                .setContainerId(adapter.getItems().get(contentPosition).getParentId())
                .setVisibility(false)
                .build();
        request.updateContentVisibility(new Callback() {
            @Override
            public void onSuccess(String json) {
                // By the time the reply arrives, the item list may have shrunk or the row may be
                // detached (-1). In either case nothing is removed.
                if (contentPosition < adapter.getItems().size()) {
                    if (viewHolder.getAdapterPosition() != -1) {
                        adapter.removeItem(adapter.getItems(), contentPosition);
                        // When hiding leaves the row below the control's minimum count, the whole
                        // row goes. For example, with a minimum of 3, hiding one of 3 items leaves
                        // 2, so removeItem drops the row.
                        if (adapter.getItems().size() < controls.get(viewHolder.getAdapterPosition()).getCount().getMin()) {
                            removeItem(viewHolder.getAdapterPosition());
                        }
                        ContentCache.getInstance().markRatingRequested();
                    }
                }
            }

            @Override
            public void onError(Response response) {
                // Shows the server's error message when there is one, and otherwise the generic
                // localized error text.
                Snackbar.make(activity.findViewById(android.R.id.content),
                        response != null && response.getError() != null && !TextUtils.isEmpty(response.getError().getMessage()) ? response.getError().getMessage()
                                : App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

}
