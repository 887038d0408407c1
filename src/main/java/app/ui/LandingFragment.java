/*
 * Landing screen with a login link, a register button (or a configured external poster URL in its
 * place), a region-based language selector and a scrolling column of promo images. After the
 * scroll area's first layout with a non-zero width, it derives itemHeight from the visible height,
 * sizes the first item to it and requests the SVOD products. On success it sets the HTML landing
 * text, sends an analytics event for each yearly product and appends one ImageView per landing
 * item from the session config. Failed image loads are retried by posting a new load, and product
 * failures without an error code retry after one second while the view exists. A scroll listener,
 * added on resume and removed on pause, fades the tab background in as the column scrolls.
 */
package app.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixrerel.blu.android.MainActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.WhoWatchActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.ImageTypeAgw;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SPeriodType;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.LandingItem;
import com.ixrerel.blu.android.retrofitagw.model.ProductModel;
import com.ixrerel.blu.android.retrofitagw.model.Products;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;

import app.api.AgwApi;
import managers.AnalyticsTracker;
import managers.SessionManager2;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

public class LandingFragment extends BaseFragment {

    /**
     * Pixel height of the first item and of portrait images; zero until the first qualifying
     * layout pass, which sets it before calling loadProducts.
     */
    private int itemHeight;

    private CardView liveTvCard;
    private Button registerButton;
    private Button discoverButton;
    private TextView loginText;
    private TextView languageText;
    private TextView firstItemText;
    private TextView liveTvSubtitle;
    private LinearLayout landingArea;
    private ScrollView scrollArea;
    private View tabBackground;
    private RelativeLayout firstItemLayout;
    private RelativeLayout topView;
    private LoadingView loadingView;
    /**
     * Built in setupListeners and attached only between onResume and onPause.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private LinearLayout languageLayout;
    /**
     * Read from the arguments in onCreate; stays false when the key is absent.
     */
    private boolean showDiscover;

    AuthFlow.ResultListener authListener =
            new AuthFlow.ResultListener() {
                @Override
                public void onCompleted(AuthFlow.LoginMode loginMode) {
                    // REGISTER opens MainActivity and any other mode opens WhoWatchActivity;
                    // finishing the host keeps back from returning to this screen.
                    Intent intent = loginMode == AuthFlow.LoginMode.REGISTER ?
                            new Intent(getHostActivity(), MainActivity.class) :
                            new Intent(getHostActivity(), WhoWatchActivity.class);
                    getHostActivity().startActivity(intent);
                    getHostActivity().finish();
                }

                // Cancelling leaves the user on this screen with nothing changed.
                @Override
                public void onCancelled(AuthFlow.LoginMode loginMode) {

                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_landing, container, false);

        bindViews(view);
        setupListeners();

        return view;
    }

    @Override
    protected String getScreenName() {
        // Reports an empty name while the fragment is hidden.
        return !isHidden() ? App.getInstance().getString(R.string.ga_screen_name_landing) : "";
    }

    private void onLanguageClick(View view) {
        LanguageChoiceDialog
                .newInstance()
                .show(getHostActivity().getSupportFragmentManager(), "language");
    }

    private void onLoginClick(View view) {
        AuthFlow
                .newInstance()
                .withMode(AuthFlow.LoginMode.LOGIN)
                .setListener(authListener)
                .showSafely(getHostActivity().getSupportFragmentManager());
    }

    private void onRegisterClick(View view) {
        // A configured poster with replacement text takes over the register button. Otherwise the
        // button opens the auth sheet in REGISTER mode.
        if (SessionManager2.getInstance().getConfig().getPopUpPoster() != null
                && SessionManager2.getInstance().getConfig().getPopUpPoster().isShowPopUpPoster()
                && !TextUtils.isEmpty(SessionManager2.getInstance().getConfig().getPopUpPoster().getPopUpPosterReplaceRegisterButtonText())) {
            // Tokens are appended with '&', not '?', and only when non-empty; for a URL ending in
            // ?a=1 and access token T, the result ends in ?a=1&token=T.
            String url = SessionManager2.getInstance().getConfig().getPopUpPoster().getPopUpPosterUrl();
            if (!TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken())) {
                url += "&token=" + SessionManager2.getInstance().getAccessToken();
            }
            if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken())) {
                url += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
            }

            App.getInstance().openUrl(getHostActivity(), url);
        } else {
            AuthFlow
                    .newInstance()
                    .withMode(AuthFlow.LoginMode.REGISTER)
                    .setListener(authListener)
                    .showSafely(getHostActivity().getSupportFragmentManager());
        }
    }

    private void onDiscoverClick(View view) {
        // Skips auth entirely and finishes the host, so back does not return here.
        startActivity(new Intent(getHostActivity(), MainActivity.class));
        getHostActivity().finish();
    }

    private void onLiveTvClick(View view) {
        // Adds live TV over the whole content area and puts it on the back stack, so back removes
        // it and shows this screen again.
        getHostActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, LiveTvFragment.newInstance(true))
                .addToBackStack(LiveTvFragment.class.getCanonicalName())
                .commit();
    }

    /**
     * Loads with a placeholder picked by orientation. On failure it posts a new load of the same
     * URL, so it keeps retrying while loads fail; on success it hides the shared loading view, so
     * the first image to arrive clears it. Returning false in both callbacks lets Glide still
     * apply its own result to the view.
     */
    private void loadImage(ImageView imageView, final String imageUrl, final ImageTypeAgw orientation) {
        Glide
                .with(App.getInstance())
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Posting runs the retry later on the view's queue instead of inside the
                        // failure callback.
                        imageView.post(() -> reload(imageView, imageUrl, orientation));
                        return false;
                    }

                    private void reload(ImageView imageView, String imageUrl, ImageTypeAgw orientation) {
                        loadImage(imageView, imageUrl, orientation);
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .placeholder(orientation == ImageTypeAgw.LANDSCAPE ? R.drawable.placeholder_content_landscape : R.drawable.placeholder_content_portrait)
                .into(imageView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Keeps the current false value when the key is missing.
            showDiscover = getArguments().getBoolean("extraShowDiscover", showDiscover);
        }
    }

    /**
     * Region "mena" shows the Arabic label, "aze" and "lama" show the Turkish label, and any other
     * region hides the selector.
     */
    private void updateLanguageVisibility() {
        switch (SessionManager2.getInstance().getClientInfo().getRegion()) {
            case "mena": {
                languageText.setText(R.string.langShortArabic);
                languageLayout.setClickable(true);
                languageLayout.setVisibility(View.VISIBLE);
                break;
            }

            case "aze":
            case "lama": {
                languageText.setText(R.string.langShortTurkish);
                languageLayout.setClickable(true);
                languageLayout.setVisibility(View.VISIBLE);
                break;
            }

            default: {
                languageLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void bindViews(View view) {
        scrollArea = (ScrollView) view.findViewById(R.id.sv_landing_area);
        loadingView = (LoadingView) view.findViewById(R.id.lv_landing);
        tabBackground = view.findViewById(R.id.iv_landing_tab_background);
        topView = (RelativeLayout) view.findViewById(R.id.rl_landing_top_view);
        landingArea = (LinearLayout) view.findViewById(R.id.ll_landing_area);
        firstItemLayout = (RelativeLayout) view.findViewById(R.id.rl_landing_first_item);
        registerButton = (Button) view.findViewById(R.id.bt_landing_register);
        loginText = (TextView) view.findViewById(R.id.tv_landing_login);
        discoverButton = (Button) view.findViewById(R.id.bt_landing_discover_first_item);
        languageText = (TextView) view.findViewById(R.id.tv_landing_language);
        languageLayout = (LinearLayout) view.findViewById(R.id.ll_landing_language);
        firstItemText = (TextView) view.findViewById(R.id.tv_landing_first_item);
        liveTvCard = (CardView) view.findViewById(R.id.cv_landing_live_tv);
        liveTvSubtitle = (TextView) view.findViewById(R.id.tv_landing_live_tv_subtitle);

        // Both live-TV views start hidden.
        liveTvCard.setVisibility(View.GONE);
        liveTvSubtitle.setVisibility(View.GONE);
    }

    private void loadProducts() {
        // Hidden again on a failure with an error code, or once the first landing image loads; a
        // successful response alone does not hide it.
        loadingView.setVisibility(View.VISIBLE);

        AgwApi.getProducts(PaymentType.CC, "SVOD", new BaseCallbackAgw<Products>() {
            @Override
            public void onFailure(BaseResponseAgw response) {
                // A non-empty code is shown to the user in a sheet, with ERROR.UNEXPECTED replaced
                // by a localized message; an empty code counts as transient and is retried.
                if (!TextUtils.isEmpty(response.getCode())) {
                    loadingView.setVisibility(View.GONE);

                    String message = ("ERROR.UNEXPECTED".equals(response.getCode())) ?
                            App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToProducts) :
                            response.getMessage();

                    new CustomBottomSheetDialogFragment()
                            .setMessage(message)
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> {
                            })
                            .showSheet(getHostActivity().getSupportFragmentManager());
                } else {
                    // No error code: retry after a short delay
                    new Handler().postDelayed(() -> {
                        // Skipped once the view is gone, which ends the retry loop after the
                        // screen is left.
                        if (getView() != null) {
                            reloadProducts();
                        }
                    }, 1000L);
                }
            }

            private void reloadProducts() {
                loadProducts();
            }

            @Override
            public void onSuccess(Products response) {
                showProducts(response);
            }
        });
    }

    private void showProducts(Products response) {
        String landingText = response.getLandingText();
        firstItemText.setText(Html.fromHtml(landingText, Html.FROM_HTML_MODE_COMPACT));

        // One analytics event per yearly SVOD product, labelled with its price string; other
        // durations send nothing.
        for (ProductModel productModel : response.getSVODList()) {
            if (productModel.getDurationType() == SPeriodType.YEARLY) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                String category = App.getInstance().getString(R.string.action_ab_testing);
                String action = App.getInstance().getString(R.string.android_yearly_price_wall);
                String label = productModel.getPriceWithCurrency(false);
                tracker.trackEvent(category, action, label, null);
            }
        }

        // Images come from the session config, not from the product response; each becomes an
        // ImageView appended to landingArea in config order. Orientations other than LANDSCAPE and
        // PORTRAIT add no view.
        for (LandingItem landingItem : SessionManager2.getInstance().getConfig().getLandingItems()) {
            ImageView imageView = new ImageView(getHostActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageTypeAgw imageTypeAgw = landingItem.getImageOrientation();

            switch (imageTypeAgw) {
                case LANDSCAPE:
                    // Landscape keeps its aspect through adjustViewBounds and wrap-content height,
                    // and asks for height 0; with a screen width of 1080 the path is /100/1080x0/
                    // followed by the image name.
                    imageView.setAdjustViewBounds(true);
                    landingArea.addView(imageView);
                    String landscapeImageUrl = SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", getScreenWidth(), 0, landingItem.getImage());
                    loadImage(imageView, landscapeImageUrl, landingItem.getImageOrientation());
                    break;

                case PORTRAIT:
                    // Portrait fills the full itemHeight and asks for that exact size; width 1080
                    // and itemHeight 1500 give /100/1080x1500/ followed by the image name.
                    imageView.getLayoutParams().height = itemHeight;
                    landingArea.addView(imageView);
                    String portraitImageUrl = SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", getScreenWidth(), itemHeight, landingItem.getImage());
                    loadImage(imageView, portraitImageUrl, landingItem.getImageOrientation());
                    break;
            }
        }

    }

    private void setupListeners() {
        RelativeLayout.LayoutParams loginParams = (RelativeLayout.LayoutParams) loginText.getLayoutParams();

        // Places the login text just below the status bar, as tall as the action bar.
        loginParams.topMargin = App.getInstance().getStatusBarHeight();
        loginParams.height = App.getInstance().getActionBarSize();
        languageLayout.setOnClickListener(this::onLanguageClick);
        updateLanguageVisibility();

        discoverButton.setVisibility(View.GONE);
        scrollArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Waits for a layout pass where the scroll area has a real pixel width, not zero
                // or a layout-param constant.
                if (scrollArea.getWidth() != 0 && scrollArea.getWidth() != ViewGroup.LayoutParams.WRAP_CONTENT && scrollArea.getWidth() != ViewGroup.LayoutParams.MATCH_PARENT) {
                    // The scroll area's height minus drawerItemHeight plus margin16; for a height
                    // of 1800 and a combined 200, itemHeight is 1600.
                    itemHeight = scrollArea.getHeight() - App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.drawerItemHeight) + App.getInstance().pxToDp(R.dimen.margin16));
                    // Removed before loadProducts so products load once per view instead of on
                    // every layout pass.
                    scrollArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    firstItemLayout.getLayoutParams().height = itemHeight;
                    loadProducts();
                }
            }
        });

        loginText.setOnClickListener(this::onLoginClick);
        registerButton.setOnClickListener(this::onRegisterClick);
        discoverButton.setOnClickListener(this::onDiscoverClick);
        liveTvCard.setOnClickListener(this::onLiveTvClick);

        // Bottom padding of drawerItemHeight plus margin32 lets the column scroll that far past
        // its last image.
        int height = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.drawerItemHeight) + App.getInstance().pxToDp(R.dimen.margin32));
        landingArea.setPaddingRelative(0, 0, 0, height);

        RelativeLayout.LayoutParams firstItemTextParams = (RelativeLayout.LayoutParams) firstItemText.getLayoutParams();
        // The first item text and the top bar both start below the status bar plus action bar
        // height.
        firstItemTextParams.topMargin = App.getInstance().getStatusBarHeight() + App.getInstance().getActionBarSize();
        topView.getLayoutParams().height = App.getInstance().getStatusBarHeight() + App.getInstance().getActionBarSize();

        // Kept in a field so onPause removes the same instance that onResume added.
        scrollListener = () -> updateTabAlpha();
    }

    private void updateTabAlpha() {
        // Alpha reaches 1 after scrolling one third of the visible height; with a height of 1800,
        // scrollY 300 gives 0.5 and 600 gives 1.
        float alpha = (float) scrollArea.getScrollY() / ((float) scrollArea.getHeight() / 3);
        tabBackground.setAlpha(alpha);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the add in onResume so repeated resume cycles do not stack listeners.
        scrollArea.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollArea.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    /**
     * Arguments carry showDiscover under extraShowDiscover and the experiment name under
     * extraLiveTvExperimentName.
     */
    public static LandingFragment newInstance(boolean showDiscover, String liveTvAbTestingExperimentName) {
        LandingFragment fragment = new LandingFragment();
        Bundle args = new Bundle();
        args.putBoolean("extraShowDiscover", showDiscover);
        args.putString("extraLiveTvExperimentName", liveTvAbTestingExperimentName);
        fragment.setArguments(args);
        return fragment;
    }
}
