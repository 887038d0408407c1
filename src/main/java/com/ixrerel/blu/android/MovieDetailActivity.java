package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;

import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.ContentCache;
import app.playback.PlaybackLauncher;
import app.ui.AuthFlow;
import app.ui.SimilarContentFragment;
import app.ui.TrailersFragment;
import app.ui.TvodPaymentSheet;
import app.ui.adapter.CastAdapter;
import managers.AnalyticsTracker;
import managers.SessionManager2;

/**
 * Detail screen of a movie, opened with the movie id in EXTRA_CONTENT_ID (and optional "props").
 * It shows the movie with its cast, trailers and similar titles; watch plays it through
 * PlaybackLauncher (which checks entitlement), a rental title offers the TVOD payment sheet, and
 * the add-to-list button adds or removes it from the profile's list.
 */
public class MovieDetailActivity extends BaseActivity {

    public static final String EXTRA_CONTENT_ID = "content_id";
    /**
     * Result extra of the payment screens: the id of the movie just paid for.
     */
    public static final String EXTRA_SHOW_PAYMENT_MOVIE_ID = "show_payment_movie_id";
    public static final String showPaymentMovieIdExtra = EXTRA_SHOW_PAYMENT_MOVIE_ID;

    private Content movie;
    private Props props;
    private LoadingView loadingView;
    private TextView watchButton;
    private TextView rentButton;
    private TextView addListButton;
    private boolean isFavorite;
    private TvodPaymentSheet paymentSheet;

    private final AuthFlow.ResultListener authListener = new AuthFlow.ResultListener() {
        @Override
        public void onCompleted(AuthFlow.LoginMode loginMode) {
            if (movie != null) loadContent(movie.getId());
        }

        @Override
        public void onCancelled(AuthFlow.LoginMode loginMode) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);
        loadingView = findViewById(R.id.lv_content_detail_loading);
        watchButton = findViewById(R.id.bt_content_detail_watch_now);
        rentButton = findViewById(R.id.bt_content_detail_rent);
        addListButton = findViewById(R.id.bt_content_detail_add_list);
        props = getIntent().getParcelableExtra(Content.EXTRA_PROPS);

        String id = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        if (id == null) {
            finish();
            return;
        }
        loadContent(id);
    }

    private void loadContent(String contentId) {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getContentDetail(contentId, new BaseCallbackAgw<Content>() {
            @Override
            public void onSuccess(Content content) {
                loadingView.setVisibility(View.GONE);
                if (content == null) {
                    showLoadError(contentId, null);
                    return;
                }
                movie = content;
                showMovie();
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                loadingView.setVisibility(View.GONE);
                showLoadError(contentId, error);
            }
        });
    }

    private void showLoadError(String contentId, BaseResponseAgw error) {
        boolean noConnection = error != null && BaseResponseAgw.ERROR_NO_CONNECTION.equals(error.getCode());
        new com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment()
                .setMessage(App.getInstance().getLocalizedResources().getString(
                        noConnection ? R.string.errorCheckConnection : R.string.errorLoadingContentDetail))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry),
                        v -> loadContent(contentId))
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                        v -> finish())
                .showSheet(getSupportFragmentManager());
    }

    private void showMovie() {
        ((TextView) findViewById(R.id.tv_content_detail_title)).setText(movie.getTitle());
        ((TextView) findViewById(R.id.tv_content_detail_info)).setText(movie.getGenres());
        ((TextView) findViewById(R.id.tv_content_detail_description)).setText(movie.getDescription());
        String image = movie.getImageLandscape() != null ? movie.getImageLandscape() : movie.getPosterImage();
        if (image != null) {
            Glide.with(this).load(imageUrl(image)).into((ImageView) findViewById(R.id.iv_content_detail_poster));
        }

        watchButton.setText(App.getInstance().getLocalizedResources().getString(R.string.content_detail_watch));
        watchButton.setOnClickListener(v -> play());

        rentButton.setVisibility(movie.isTVOD() ? View.VISIBLE : View.GONE);
        rentButton.setText(App.getInstance().getLocalizedResources().getString(R.string.content_detail_tvod_rent));
        rentButton.setOnClickListener(v -> showPaymentSheet());

        isFavorite = ContentCache.getInstance().getContentById().containsKey(movie.getId());
        updateAddListButton();
        addListButton.setOnClickListener(v -> toggleFavorite());

        showCast(this, movie);
        if (movie.getTrailers() != null && !movie.getTrailers().isEmpty()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content_detail_trailers, TrailersFragment.newInstance(movie.getTrailers()))
                    .commitNow();
        }
        if (movie.getSimilars() != null && !movie.getSimilars().isEmpty()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content_detail_similar, SimilarContentFragment.newInstance(movie.getSimilars(), movie.getUrl()))
                    .commitNow();
        }
    }

    /**
     * The cast list of a detail screen; a member opens the list of their titles (ContentListActivity, request type 0).
     */
    static void showCast(BaseActivity activity, Content content) {
        if (content.getAbout() == null || content.getAbout().getCast() == null) return;
        RecyclerView castView = activity.findViewById(R.id.rv_content_detail_cast);
        castView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        CastAdapter adapter = new CastAdapter(activity, content.getAbout().getCast());
        adapter.setClickListener(position -> activity.startActivity(new Intent(activity, ContentListActivity.class)
                .putExtra("content_id", content.getAbout().getCast().get(position).getId())
                .putExtra("content_title", content.getAbout().getCast().get(position).getFullname())
                .putExtra("type_request", 0)));
        castView.setAdapter(adapter);
    }

    private void play() {
        PlaybackLauncher.create(this, movie, null, false, movie.getCurrentTime(), loadingView, watchButton,
                props, authListener).play();
    }

    /**
     * Rental needs a signed-in user; the sheet itself checks the payment state.
     */
    private void showPaymentSheet() {
        if (movie == null) return;
        if (!SessionManager2.getInstance().getUser().isOK()) {
            AuthFlow.newInstance().setListener(authListener).showSafely(getSupportFragmentManager());
            return;
        }
        String poster = movie.getPosterImage() != null ? imageUrl(movie.getPosterImage()) : null;
        paymentSheet = TvodPaymentSheet.newInstance(this, movie, poster);
        paymentSheet.setListener(isSuccess -> {
            if (isSuccess) loadContent(movie.getId());
        });
        paymentSheet.show(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment screens are started through this activity; their result belongs to the sheet.
        if (paymentSheet != null && paymentSheet.isAdded()) {
            paymentSheet.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void toggleFavorite() {
        if (!SessionManager2.getInstance().getUser().isOK()) {
            AuthFlow.newInstance().setListener(authListener).showSafely(getSupportFragmentManager());
            return;
        }
        final boolean remove = isFavorite;
        BaseCallbackAgw<Void> callback = new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void result) {
                ContentCache.getInstance().markRatingRequested();
                isFavorite = !remove;
                if (remove) {
                    ContentCache.getInstance().getContentById().remove(movie.getId());
                } else {
                    ContentCache.getInstance().getContentById().put(movie.getId(), movie);
                }
                updateAddListButton();
                AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_favorite),
                        App.getInstance().getString(remove ? R.string.action_favorite_remove : R.string.action_favorite_add),
                        movie.getTitle(), 0);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                Snackbar.make(findViewById(android.R.id.content), String.valueOf(error.getMessage()), Snackbar.LENGTH_SHORT).show();
            }
        };
        if (remove) {
            AgwApi.updateItem(movie.getId(), callback);
        } else {
            AgwApi.deleteItem(movie.getId(), callback);
        }
    }

    private void updateAddListButton() {
        addListButton.setText(App.getInstance().getLocalizedResources().getString(
                isFavorite ? R.string.content_detail_remove_fav : R.string.content_detail_add_fav));
    }

    private String imageUrl(String image) {
        return SessionManager2.getInstance().getConfig().getServiceImageUrl()
                + String.format("/100/%sx%s/%s", getScreenWidth(), getScreenWidth() * 9 / 16, image);
    }

    @Override
    protected String getScreenName() {
        return movie != null ? movie.getTitle() : "";
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }
}
