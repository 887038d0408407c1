/*
 * Shows a dialog that introduces the ways of watching on a big screen. onCreate marks the
 * onboarding as shown, picks a phone or tablet style, tracks a view event and builds the option
 * list. onViewCreated then binds the views, feeds the options to a RecyclerView adapter and shows
 * the first option. Each later pick scrolls the list and swaps the title, the description, the
 * more-info link and either a single image or a row of brand logos, and links open in
 * WebViewActivity. The userDismissed flag, set by any pick the user makes, decides in onDestroy
 * whether a close event is tracked.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.WebViewActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.models.OnBoarding;
import com.ixrerel.blu.android.models.TvBrand;
import com.ixrerel.blu.android.views.CropImageView;

import java.util.ArrayList;

import app.ui.adapter.ContentMenuAdapter;
import app.ui.adapter.OnBoardingAdapter;

import managers.AnalyticsTracker;
import managers.SessionManager2;

public class MultiScreenOnboardingFragment extends BaseDialogFragment {
    /**
     * Used by showDialog as the fragment tag when the dialog is added to a FragmentManager.
     */
    private final String tag = "MultiScreenOnboardingDialogFragment";
    /**
     * Built in onCreate, which runs before onViewCreated reads index 0 and hands the list to the
     * adapter, so that order must hold.
     */
    private ArrayList<OnBoarding> onboardings;
    /**
     * Holds the four brand slots found in onViewCreated; showOnboarding fills them by brand index,
     * so a brand list must have no more than four entries.
     */
    private ArrayList<ImageView> brandImages;
    private LinearLayout rootView;
    private ConstraintLayout rootLayout;
    private LinearLayout brandsLayout;
    private RecyclerView bigScreenOptions;
    private View closeButton;
    private TextView titleView;
    private TextView descriptionView;
    private TextView moreInfoView;
    private CropImageView brandImage;
    /**
     * Stays false while only the initial option has been shown; showOnboarding sets it once the
     * user picks an option.
     */
    private boolean userDismissed;

    public MultiScreenOnboardingFragment() { }

    public static MultiScreenOnboardingFragment newInstance() {
        return new MultiScreenOnboardingFragment();
    }

    /**
     * List order is display order: the adapter shows the entries in this order,
     * onOnboardingSelected maps a tapped position back to the same index, and index 0 is shown
     * first. Only the first entry gets a brand list and the true flag, while the five later
     * entries use the shorter constructor with a more-info URL and no brand list.
     */
    private void loadOnboardings() {
        onboardings = new ArrayList<>();
        ArrayList<TvBrand> brands = new ArrayList<>();
        // Brand order decides which slot shows which logo, with the first brand in brand_1 and the
        // fourth in brand_4.
        brands.add(new TvBrand(R.drawable.samsung,
                App.getInstance().getLocalizedResources().getString(R.string.samsung),
                App.getInstance().getLocalizedResources().getString(R.string.samsung_support_url)));
        brands.add(new TvBrand(R.drawable.lg,
                App.getInstance().getLocalizedResources().getString(R.string.lg),
                App.getInstance().getLocalizedResources().getString(R.string.lg_support_url)));
        brands.add(new TvBrand(R.drawable.vestel,
                App.getInstance().getLocalizedResources().getString(R.string.vestel),
                App.getInstance().getLocalizedResources().getString(R.string.vestel_support_url)));
        brands.add(new TvBrand(R.drawable.arcelik,
                App.getInstance().getLocalizedResources().getString(R.string.arcelik),
                App.getInstance().getLocalizedResources().getString(R.string.arcelik_support_url)));
        onboardings.add(new OnBoarding(R.drawable.ic_smart_tv, R.drawable.ic_smart_tv_selected, R.drawable.ic_play,
                App.getInstance().getLocalizedResources().getString(R.string.smarttv),
                App.getInstance().getLocalizedResources().getString(R.string.smarttv_title),
                App.getInstance().getLocalizedResources().getString(R.string.smarttv_description),
                App.getInstance().getLocalizedResources().getString(R.string.smarttv_see_all),
                App.getInstance().getLocalizedResources().getString(R.string.smarttv_see_all_url),
                true, brands));
        onboardings.add(new OnBoarding(R.drawable.ic_apple_tv, R.drawable.ic_apple_tv_selected, R.drawable.appletv,
                App.getInstance().getLocalizedResources().getString(R.string.appletv),
                App.getInstance().getLocalizedResources().getString(R.string.appletv_title),
                App.getInstance().getLocalizedResources().getString(R.string.appletv_description),
                App.getInstance().getLocalizedResources().getString(R.string.appletv_more_info_url)));
        onboardings.add(new OnBoarding(R.drawable.ic_android_tv, R.drawable.ic_android_tv_selected, R.drawable.androidtv,
                App.getInstance().getLocalizedResources().getString(R.string.androidtv),
                App.getInstance().getLocalizedResources().getString(R.string.androidtv_title),
                App.getInstance().getLocalizedResources().getString(R.string.androidtv_description),
                App.getInstance().getLocalizedResources().getString(R.string.androidtv_more_info_url)));
        onboardings.add(new OnBoarding(R.drawable.ic_chromecast, R.drawable.ic_chromecast_selected, R.drawable.chromecast,
                App.getInstance().getLocalizedResources().getString(R.string.chromececast),
                App.getInstance().getLocalizedResources().getString(R.string.chromecast_title),
                App.getInstance().getLocalizedResources().getString(R.string.chromecast_description),
                App.getInstance().getLocalizedResources().getString(R.string.chromecast_more_info_url)));
        onboardings.add(new OnBoarding(R.drawable.ic_airplay, R.drawable.ic_airplay_selected, R.drawable.airplay,
                App.getInstance().getLocalizedResources().getString(R.string.airplay),
                App.getInstance().getLocalizedResources().getString(R.string.airplay_title),
                App.getInstance().getLocalizedResources().getString(R.string.airplay_description),
                App.getInstance().getLocalizedResources().getString(R.string.airplay_more_info_url)));
        onboardings.add(new OnBoarding(R.drawable.ic_hdmi, R.drawable.ic_hdmi_selected, R.drawable.hdmi,
                App.getInstance().getLocalizedResources().getString(R.string.hdmi),
                App.getInstance().getLocalizedResources().getString(R.string.hdmi_title),
                App.getInstance().getLocalizedResources().getString(R.string.hdmi_description),
                App.getInstance().getLocalizedResources().getString(R.string.hdmi_more_info_url)));
    }

    /**
     * Fires when the root layout itself takes the click, which closes the dialog; allowing state
     * loss keeps a late click from throwing once the state has been saved.
     */
    private void onRootClicked(View v) {
        dismissAllowingStateLoss();
    }

    private void onCloseClicked(View v) {
        dismissAllowingStateLoss();
    }

    private void onMoreInfoClicked(OnBoarding onboarding, View view) {
        openWebPage(onboarding.getMoreInfoUrl());
    }

    /**
     * Opens the brand's support page, then tracks an event carrying the option's icon title and
     * the brand's title.
     */
    private void onBrandClicked(TvBrand brand, OnBoarding onboarding, View view) {
        openWebPage(brand.getUrl());
        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.multiscreen_onboarding), onboarding.getIconTitle(), brand.getTitle(), null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multiscreen_onboarding_dialog, container, false);
    }

    /**
     * Scrolls to two positions past the tapped one, so tapping position 1 scrolls toward position
     * 3, then shows the option as a user pick.
     */
    private void onOnboardingSelected(int position) {
        bigScreenOptions.smoothScrollToPosition(position + 2);
        showOnboarding(onboardings.get(position), false);
    }

    /**
     * The initial flag is true only for the call from onViewCreated, so opening the dialog neither
     * sets userDismissed nor tracks a pick event.
     */
    private void showOnboarding(OnBoarding onboarding, boolean initial) {
        if (!initial) {
            userDismissed = true;
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.multiscreen_onboarding), onboarding.getIconTitle(), null, null);
        }
        titleView.setText(onboarding.getTitle());
        descriptionView.setText(onboarding.getDescription());
        moreInfoView.setText(onboarding.getMoreInfoTitle());
        // The listener is replaced on every call, so the link always opens the URL of the option
        // now shown.
        moreInfoView.setOnClickListener(view -> onMoreInfoClicked(onboarding, view));

        // An option without brands shows its own image with a zero crop offset and hides the brand
        // row; an option with brands does the reverse.
        if (onboarding.getBrands() == null) {
            brandImage.setImageResource(onboarding.getImage());
            brandImage.setCropOffset(0f, 0f);
            brandImage.setVisibility(View.VISIBLE);
            brandsLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < onboarding.getBrands().size(); i++) {
                TvBrand brand = onboarding.getBrands().get(i);
                ImageView brandImageView = brandImages.get(i);
                brandImageView.setImageResource(brand.getImage());
                // The lambda captures this brand and this option, so each slot reports the brand
                // it showed when it was bound.
                brandImageView.setOnClickListener(v -> onBrandClicked(brand, onboarding, v));
            }
            brandImage.setVisibility(View.GONE);
            brandsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the navigation host both as the Intent context and as the activity that starts
     * WebViewActivity, passing the URL and a redirect flag as extras.
     */
    private void openWebPage(String url) {
        Intent webViewIntent = new Intent(getNavigationHost(), WebViewActivity.class);
        webViewIntent.putExtra("page_url", url);
        webViewIntent.putExtra("redirect_enable", true);
        getNavigationHost().startActivity(webViewIntent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the onboarding as shown as soon as the fragment is created, before any view exists
        // or the user has acted.
        SessionManager2.getInstance().setOnboardingShown(true);
        if (App.getInstance().isTablet()) {
            setStyle(STYLE_NORMAL, R.style.MultiScreenOnboardingDialogTabletStyle);
        } else {
            setStyle(STYLE_NORMAL, R.style.MultiScreenOnboardingDialogPhoneStyle);
        }
        // A view event is tracked on every creation, so a fragment that is created again tracks it
        // again.
        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.multiscreen_onboarding), App.getInstance().getString(R.string.view), null, null);
        loadOnboardings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A close is tracked only when no option was picked
        if (!userDismissed) {
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.multiscreen_onboarding), App.getInstance().getString(R.string.close), null, null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(R.id.root_constraint_layout);
        rootView = view.findViewById(R.id.root_view);
        brandsLayout = view.findViewById(R.id.tv_brands);
        bigScreenOptions = view.findViewById(R.id.rv_big_screen_options);
        closeButton = view.findViewById(R.id.close);
        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        moreInfoView = view.findViewById(R.id.more_info);
        brandImage = view.findViewById(R.id.image);
        brandImages = new ArrayList<>();
        brandImages.add(view.findViewById(R.id.brand_1));
        brandImages.add(view.findViewById(R.id.brand_2));
        brandImages.add(view.findViewById(R.id.brand_3));
        brandImages.add(view.findViewById(R.id.brand_4));
        // setPaintFlags replaces all paint flags with the underline flag alone instead of adding
        // it to the ones already set.
        moreInfoView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Taps on the backdrop reach the root layout and dismiss the dialog; child views with
        // their own click listeners handle their taps first.
        rootLayout.setOnClickListener(this::onRootClicked);
        if (App.getInstance().isTablet()) {
            // On tablets the content view takes 80% of the constraint layout's height; the cast
            // only works while root_view sits directly inside a ConstraintLayout.
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rootView.getLayoutParams();
            params.matchConstraintPercentHeight = 0.8f;
        }
        closeButton.setOnClickListener(this::onCloseClicked);
        final ContentMenuAdapter adapter = new OnBoardingAdapter(getNavigationHost(), onboardings);
        adapter.setClickListener(this::onOnboardingSelected);
        bigScreenOptions.setAdapter(adapter);
        // Shows the first option as the initial one, which needs onboardings to hold at least one
        // entry.
        showOnboarding(onboardings.get(0), true);
    }

    /**
     * Adds the dialog without a back-stack entry; returning early when it is already added keeps
     * the same instance from being added twice.
     */
    public void showDialog(final FragmentManager fragmentManager) {
        try {
            if (isAdded()) {
                return;
            }
            // Committing while allowing state loss lets this run after the host has saved its
            // state, though the add may then be lost on restore.
            fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } catch (final IllegalStateException exception) {
            // An IllegalStateException from the transaction is caught and ignored; the message is
            // read but not used.
            exception.getLocalizedMessage();
        }
    }
}
