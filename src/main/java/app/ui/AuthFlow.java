/*
 * Shows a bottom sheet where the user signs in or signs up with Facebook, Google, Apple or email,
 * switching between a LOGIN and a REGISTER mode that is kept in the fragment arguments. Email
 * opens a login or register activity. Social providers report back through the SocialLoginCallback
 * methods, and a successful provider sign-in is then sent to the backend through
 * AgwApi.socialLogin. A new social registration shows a communication-permissions dialog that
 * leads, with or without submitting the permissions, to PaymentActivity; a returning user finishes
 * at once. Each finished flow reports to the ResultListener if one is set and otherwise starts
 * MainActivity. Results of launched activities come back through onActivityResult, keyed by three
 * request codes.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.api.AgwApi;
import app.core.ContentCache;
import app.features.AppFeature;
import app.features.FeatureAvailability;
import managers.AnalyticsTracker;
import managers.SessionManager2;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixrerel.blu.android.LoginActivity;
import com.ixrerel.blu.android.MainActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.RegisterActivity;
import com.ixrerel.blu.android.SocialMatchActivity;
import com.ixrerel.blu.android.PaymentActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;
import com.ixrerel.blu.android.managers.sociallogin.apple.AppleLogin;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialAccountModel;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLogin;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginCallback;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLoginListener;
import com.ixrerel.blu.android.managers.sociallogin.facebook.FacebookLogin;
import com.ixrerel.blu.android.managers.sociallogin.google.GoogleLogin;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.models.FamilyMember;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Profile;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Passes itself as the callback to every SocialLogin.loginTo call, so provider results arrive in
 * onLoginSuccess, onLoginError and onCancel.
 */
public class AuthFlow extends BaseBottomSheetFragment implements SocialLoginCallback {

    /**
     * The email login and email register activities both use this request code, so
     * onActivityResult treats their results the same way.
     */
    private static final int REQUEST_CODE_LOGIN = 9192;
    /**
     * Used when SocialMatchActivity is opened after the backend reports a duplicate-email error
     * for a social account.
     */
    private static final int REQUEST_CODE_SOCIAL_FAIL = 9193;
    /**
     * Used for PaymentActivity; onActivityResult treats any result for this code as completion.
     */
    private static final int REQUEST_CODE_WEB_FORWARD = 9194;

    /**
     * Stored in a Bundle as its ordinal, so reordering the constants would change what
     * already-saved arguments mean.
     */
    public enum LoginMode {
        LOGIN, REGISTER;

        private static final String BUNDLE_KEY = LoginMode.class.getName();

        /**
         * With no bundle, or no key in it, the default is LOGIN's ordinal; a stored 1, for
         * example, gives values()[1], which is REGISTER.
         */
        public static LoginMode detachFrom(Bundle arguments) {
            if (arguments == null) return LOGIN;
            return LoginMode.values()[arguments.getInt(BUNDLE_KEY, LOGIN.ordinal())];
        }

        /**
         * The bundle must be non-null; onToggleMode creates one first when the fragment has no
         * arguments.
         */
        public void attachTo(Bundle arguments) {
            arguments.putInt(BUNDLE_KEY, ordinal());
        }
    }

    /**
     * When set, this receives the outcome together with the current mode and the sheet dismisses
     * itself; when it is null, a success starts MainActivity instead.
     */
    public interface ResultListener {

        public void onCompleted(LoginMode loginMode);

        public void onCancelled(LoginMode loginMode);

    }

    /**
     * Read from the arguments in onCreate and flipped by onToggleMode; it picks the texts and is
     * the value passed to the listener.
     */
    private LoginMode mode;
    private ResultListener listener;

    /**
     * Shown while a backend call from submitPermissions or onLoginSuccess is running and hidden
     * again in that call's callbacks.
     */
    private LoadingView loadingView;

    private LinearLayout socialContainer;
    private TextView loginTitle;
    private TextView descriptionText;

    private TextView facebookText;
    private TextView googleText;
    private TextView appleText;
    private TextView emailText;
    private TextView subTitleText;
    private TextView subTitleActionText;
    private TextView membershipContractText;

    private CardView facebookCard;
    private CardView googleCard;
    private CardView appleCard;
    private CardView emailCard;
    private View dividerView;

    /**
     * Needs the views bound in onViewCreated, because every field it touches is null before that.
     */
    private void updateTexts() {
        switch (mode) {
            case LOGIN:
                loginTitle.setText(App.getInstance().getLocalizedResources().getString(R.string.setting_login_do_login));
                facebookText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_facebook_sign_in));
                googleText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_google_sign_in));
                emailText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_email_sign_in));
                appleText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_apple_sign_in));
                subTitleText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_sign_up_sub_title));
                // LOGIN hides the subtitle, its toggle action, the divider and the contract text;
                // the REGISTER branch sets visibility only for the divider and the contract, so
                // the subtitle and action keep their previous visibility.
                subTitleText.setVisibility(View.GONE);
                subTitleActionText.setText(App.getInstance().getLocalizedResources().getString(R.string.setting_register));
                subTitleActionText.setVisibility(View.GONE);
                descriptionText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_sign_up_description));
                dividerView.setVisibility(View.GONE);
                membershipContractText.setVisibility(View.GONE);
                break;
            case REGISTER:
                loginTitle.setText(App.getInstance().getLocalizedResources().getString(R.string.setting_register));
                facebookText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_facebook_sign_up));
                googleText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_google_sign_up));
                emailText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_email_sign_up));
                appleText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_apple_sign_up));
                subTitleText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_sign_in_sub_title));
                subTitleActionText.setText(App.getInstance().getLocalizedResources().getString(R.string.setting_login_do_login));
                descriptionText.setText(App.getInstance().getLocalizedResources().getString(R.string.social_login_sign_in_description));
                dividerView.setVisibility(View.VISIBLE);
                membershipContractText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Used as the OK action of the error sheet in onLoginError and does nothing itself.
     */
    private static void dismissOnClick(View view) {

    }


    /**
     * Hides the Google card when FeatureAvailability reports GOOGLE_SERVICES as unavailable for
     * the host activity.
     */
    private void updateGoogleVisibility() {
        boolean isVisible = FeatureAvailability.getInstance().isAvailable(getNavigationHost(), AppFeature.GOOGLE_SERVICES);
        googleCard.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Styles each part of the membership-contract text that matches a pattern taken from localized
     * resources, and makes that part open the getUyelikSozlesmeURL page in a web dialog when
     * tapped.
     */
    private void setupContractText() {
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getNavigationHost(), R.color.gray_text_color));

        // The pattern string is compiled as a regular expression, so any metacharacters in the
        // localized text act as regex syntax rather than literal characters.
        Matcher matcher = Pattern.compile(
                App.getInstance().getLocalizedResources().getString(R.string.createAccountMembershipContractPattern)
        ).matcher(App.getInstance().getLocalizedResources().getString(R.string.createAccountMembershipContract));


        // Built from the same string the matcher scans, so the match offsets line up with
        // positions in this builder.
        SpannableStringBuilder contentSpannable = new SpannableStringBuilder(App.getInstance().getLocalizedResources().getString(R.string.createAccountMembershipContract));

        UnderlineSpan underlineSpan = new UnderlineSpan();

        // If nothing matches, the contract text is set without any link or styling.
        while (matcher.find()) {
            contentSpannable.setSpan(underlineSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentSpannable.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentSpannable.setSpan(new ClickableSpan() {
                                         @Override
                                         public void onClick(@NonNull View view) {
                                             getNavigationHost().showWebDialog(SessionManager2.getInstance().getConfig().getUyelikSozlesmeURL(), view);
                                         }
                                     },
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // Set after the gray span on the same range, so with equal priority this later color
            // is the one drawn for the linked phrase.
            ForegroundColorSpan urlForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getNavigationHost(), R.color.social_contract_color));
            contentSpannable.setSpan(urlForegroundColorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        membershipContractText.setText(contentSpannable);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        membershipContractText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Starts MainActivity with request code -1, so no result comes back to this fragment; it then
     * finishes the host activity and dismisses the sheet if it is still attached.
     */
    private void navigateToMain() {
        if (!isAdded()) return;

        Intent intent = new Intent(getNavigationHost(), MainActivity.class);
        if (isAdded()) {
            getNavigationHost().startActivityFromFragment(this, intent, -1);
        }

        getNavigationHost().finish();

        if (isSafe()) dismissAllowingStateLoss();
    }

    /**
     * Sets all five communication permissions to true on the session user, then sends them to the
     * backend; the user object must already be in the session.
     */
    private void submitPermissions() {
        if (!isAdded()) return;
        loadingView.setVisibility(View.VISIBLE);

        // iletisim izinleri guncelle
        User user = SessionManager2.getInstance().getUser();
        user.getCommunicationPermissions().setStore(true);
        user.getCommunicationPermissions().setShare(true);
        user.getCommunicationPermissions().setCall(true);
        user.getCommunicationPermissions().setEmail(true);
        user.getCommunicationPermissions().setSms(true);

        // Both outcomes end in openWebForward: success stores the updated user first, failure
        // offers a retry that runs this method again or a cancel that goes on without saving.
        AgwApi.setCommunicationPermissions(user.getCommunicationPermissions(), new BaseCallbackAgw<BaseResponseAgw>() {
            @Override
            public void onSuccess(BaseResponseAgw response) {
                if (!isAdded()) return;

                loadingView.setVisibility(View.GONE);
                SessionManager2.getInstance().setUser(user);

                // web-forward ac
                openWebForward();
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                if (!isAdded()) return;

                loadingView.setVisibility(View.GONE);

                new CustomBottomSheetDialogFragment()
                        .setMessage(response.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> retry(view))
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> cancel(view))
                        .showSheet(getNavigationHost().getSupportFragmentManager());
            }

            private void retry(View view) {
                submitPermissions();
            }

            private void cancel(View view) {
                openWebForward();
            }
        });
    }

    /**
     * Opens PaymentActivity with type_service 0; its result comes back as
     * REQUEST_CODE_WEB_FORWARD, which completes the flow.
     */
    private void openWebForward() {
        if (!isAdded()) return;

        Intent intent = new Intent(getNavigationHost(), PaymentActivity.class);
        intent.putExtra("type_service", 0);

        if (isAdded()) {
            getNavigationHost().startActivityFromFragment(this, intent, REQUEST_CODE_WEB_FORWARD);
        }
    }

    private void onFacebookClicked(View view) {
        // A new provider instance is created on every tap; the outcome arrives asynchronously
        // through this fragment's callback methods.
        SocialLogin.getInstance().loginTo(getNavigationHost(), new FacebookLogin(), this);
    }

    private void onGoogleClicked(View view) {
        SocialLogin.getInstance().loginTo(getNavigationHost(), new GoogleLogin(getNavigationHost(), App.getInstance().getGoogleLoginServerId()), this);
    }

    private void onAppleClicked(View view) {
        // The scope is URL-encoded, with %20 as the space between name and email.
        SocialLogin.getInstance().loginTo(getNavigationHost(), new AppleLogin("YOUR_APPLE_CLIENT_ID", "name%20email", "https://www.streaming.example/"), this);
    }

    /**
     * The LOGIN and REGISTER branches differ only in the activity and the extraRegisterType extra,
     * and both return under REQUEST_CODE_LOGIN.
     */
    private void onEmailClicked(View view) {

        switch (mode) {
            case LOGIN: {
                Intent intent = new Intent(getNavigationHost(), LoginActivity.class);
                if (isAdded()) {
                    getNavigationHost().startActivityFromFragment(this, intent, REQUEST_CODE_LOGIN);
                }
                break;
            }

            case REGISTER: {
                Intent intent = new Intent(getNavigationHost(), RegisterActivity.class);
                intent.putExtra("extraRegisterType", "SVOD");
                if (isAdded()) {
                    getNavigationHost().startActivityFromFragment(this, intent, REQUEST_CODE_LOGIN);
                }
                break;
            }
        }

    }

    /**
     * Writes the new mode back into the arguments so that a recreated fragment reads the flipped
     * mode in onCreate; a bundle is created first because attachTo cannot write to null.
     */
    private void onToggleMode(View view) {

        if (getArguments() == null) setArguments(new Bundle());

        switch (mode) {
            case LOGIN:
                mode = LoginMode.REGISTER;
                break;
            case REGISTER:
                mode = LoginMode.LOGIN;
                break;
        }
        mode.attachTo(getArguments());

        updateTexts();

    }

    /**
     * Without withMode the instance has no arguments and starts in LOGIN.
     */
    public static AuthFlow newInstance() {
        return new AuthFlow();
    }

    /**
     * Used before dismissing, because dismissing a sheet that is detached or has no context is
     * skipped.
     */
    private boolean isSafe() {
        return isAdded() && getContext() != null;
    }

    /**
     * Replaces the whole arguments bundle, so it has to be called before the fragment is added;
     * setArguments throws once the fragment's state is saved.
     */
    public AuthFlow withMode(LoginMode mode) {
        Bundle args = new Bundle();
        mode.attachTo(args);
        setArguments(args);

        return this;
    }

    public AuthFlow setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns early if the fragment is already added, so calling it twice shows a single sheet;
     * commitAllowingStateLoss lets the add go through after the host has saved its state, and an
     * IllegalStateException is caught.
     */
    public void showSafely(FragmentManager manager) {
        try {
            if (isAdded()) return;
            // The transaction tag is ContractPermissionDialog's simple name, not this class's.
            manager.beginTransaction()
                    .add(this, ContractPermissionDialog.class.getSimpleName())
                    .commitAllowingStateLoss();
        } catch (IllegalStateException stateException) {
            stateException.getLocalizedMessage();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_login_bottom_sheet_dialog, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // runs here.
        setStyle(STYLE_NORMAL, R.style.WhiteBottomSheetDialogTheme);

        // Runs on every creation, so a mode written by withMode or onToggleMode is restored after
        // recreation.
        mode = LoginMode.detachFrom(getArguments());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the sheet fully expanded on each start; with skipCollapsed set, a swipe down hides
        // it instead of leaving it half open.
        if (getDialog() != null) {
            FrameLayout bottomSheet = (FrameLayout) getDialog().findViewById(com.telnenix.sdk.R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Binds all views first, because setupContractText, updateGoogleVisibility and updateTexts
     * write to these fields; click listeners are attached last.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        loadingView = view.findViewById(R.id.loading_view);

        socialContainer = view.findViewById(R.id.ll_social_login_container);

        loginTitle = view.findViewById(R.id.tv_social_login_title);
        descriptionText = view.findViewById(R.id.tv_social_login_description);

        facebookText = view.findViewById(R.id.tv_social_login_facebook);
        googleText = view.findViewById(R.id.tv_social_login_google);
        emailText = view.findViewById(R.id.tv_social_login_email);
        appleText = view.findViewById(R.id.tv_social_login_apple);

        subTitleText = view.findViewById(R.id.tv_social_login_sub_title);
        subTitleActionText = view.findViewById(R.id.tv_social_login_sub_title_action);
        membershipContractText = view.findViewById(R.id.tv_social_login_membership_contract);

        facebookCard = view.findViewById(R.id.cv_social_login_facebook);
        googleCard = view.findViewById(R.id.cv_social_login_google);
        appleCard = view.findViewById(R.id.cv_social_login_apple);
        emailCard = view.findViewById(R.id.cv_social_login_email);
        dividerView = view.findViewById(R.id.v_social_login_divider);

        // The remote config can remove the Facebook option; this runs before the texts are set and
        // is not checked again later.
        if (SessionManager2.getInstance().getConfig().isHideFacebookLogin()) {
            facebookCard.setVisibility(View.GONE);
        }

        setupContractText();

        updateGoogleVisibility();
        updateTexts();

        facebookCard.setOnClickListener(this::onFacebookClicked);
        googleCard.setOnClickListener(this::onGoogleClicked);
        appleCard.setOnClickListener(this::onAppleClicked);
        emailCard.setOnClickListener(this::onEmailClicked);

        subTitleActionText.setOnClickListener(this::onToggleMode);

    }

    /**
     * LOGIN with RESULT_OK, WEB_FORWARD with any result and SOCIAL_FAIL with RESULT_OK all
     * complete the flow; LOGIN with any other result falls to the last branch and is reported as
     * cancelled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            if (listener == null) {
                navigateToMain();
                return;
            }

            listener.onCompleted(mode);

            if (isSafe()) dismissAllowingStateLoss();

        } else if (requestCode == REQUEST_CODE_WEB_FORWARD) {
            if (listener == null) {
                navigateToMain();
                return;
            }

            listener.onCompleted(mode);

            if (isSafe()) dismissAllowingStateLoss();

        } else if (requestCode == REQUEST_CODE_SOCIAL_FAIL) {
            if (resultCode == Activity.RESULT_OK) {
                if (listener == null) {
                    navigateToMain();
                    return;
                }

                listener.onCompleted(mode);

                if (isSafe()) dismissAllowingStateLoss();
            } else {
                // A SocialMatchActivity that does not return RESULT_OK logs out of the backend,
                // signs out of both Facebook and Google, and clears the session before reporting a
                // cancel.
                AgwApi.logout();

                // social logout flow
                SocialLogin.getInstance().logout(getNavigationHost(), new FacebookLogin());
                SocialLogin.getInstance().logout(getNavigationHost(), new GoogleLogin(getNavigationHost(), App.getInstance().getGoogleLoginServerId()));

                SessionManager2.getInstance().clearSession();

                if (listener == null) return;

                listener.onCancelled(mode);
            }
        } else {
            // Also catches any request code not handled above; without a listener nothing happens
            // and the sheet stays open.
            if (listener != null) {
                listener.onCancelled(mode);
            }
        }
    }

    /**
     * Signs out of the provider whose sign-in was cancelled; APPLE and any other type have no case
     * here, so nothing is done for them.
     */
    @Override
    public void onCancel(SocialProviderType socialProviderType) {
        if (!isAdded()) return;

        switch (socialProviderType) {
            case FACEBOOK:
                SocialLogin.getInstance().logout(getNavigationHost(), new FacebookLogin());
                break;
            case GOOGLE_IDENTITY:
            case GOOGLE:
                SocialLogin.getInstance().logout(getNavigationHost(), new GoogleLogin(getNavigationHost(), App.getInstance().getGoogleLoginServerId()));
                break;
        }
    }

    /**
     * Receives the provider account and signs in to the backend with it; retryLogin calls this
     * method again with the same arguments.
     */
    @Override
    public void onLoginSuccess(SocialLoginListener socialLoginListener, SocialAccountModel socialAccountModel) {
        if (!isAdded()) return;

        loadingView.setVisibility(View.VISIBLE);


        AgwApi.socialLogin(socialAccountModel, new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(final User user) {
                if (!isAdded()) return;

                loadingView.setVisibility(View.GONE);

                // reset preloaded content
                ContentCache.getInstance().resetPreloadedContent();

                App.getInstance().setTelnenixContactKey();
                App.getInstance().setUserIdentity(user.getUserID());


                // Downloads are resumed for this user id, and the id is stored as the last user in
                // the session.
                String userID = user.getUserID();
                App.getInstance().getPlatformConfig().resumeDownloads(userID);
                SessionManager2.getInstance().setLastUserId(userID);

                // first time register
                if (user.isNewRegister()) {
                    // adjust
                    Adjust.trackEvent(new AdjustEvent(App.getInstance().getString(R.string.adjustRegister)));

                    // analytics
                    AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_registration_success), socialAccountModel.getPlatform().getValue().toLowerCase(), user.getUserID(), null);

                    // show iletisim izinleri dialog
                    ContractPermissionDialog.newInstance()
                            .setTitle(App.getInstance().getLocalizedResources().getString(R.string.createAccountContactContractTitle))
                            .setDescription(App.getInstance().getLocalizedResources().getString(R.string.account_info_communication_permissions_info))
                            .setLinkPattern(App.getInstance().getLocalizedResources().getString(R.string.createAccountContactContractPattern))
                            .setText(App.getInstance().getLocalizedResources().getString(R.string.createAccountContactContract))
                            .setLinkUrl(SessionManager2.getInstance().getConfig().getIletisimIzinleriURL())
                            .setConfirmListener(view -> confirmPermissions(view))
                            .setCancelListener(view -> openWebForwardClick(view))
                            .show(getNavigationHost().getSupportFragmentManager());


                    // Reads the profiles from the session user, not from the user returned by
                    // socialLogin; the profile switch starts while the permissions dialog is still
                    // showing.
                    if (SessionManager2.getInstance().getUser() != null && SessionManager2.getInstance().getUser().getProfiles() != null && !SessionManager2.getInstance().getUser().getProfiles().isEmpty()) {
                        Profile owner = null;
                        // The loop does not break, so the last profile marked as owner wins; with
                        // profiles [A owner, B, C owner], C is switched to.
                        for (com.ixrerel.blu.android.retrofitagw.model.Profile profile : SessionManager2.getInstance().getUser().getProfiles()) {
                            if (profile.isAccountOwner()) {
                                owner = profile;
                            }
                        }

                        final Profile p = owner;
                        if (p != null) {
                            AgwApi.switchProfile(p.getId(), new BaseCallbackAgw<User>() {
                                @Override
                                public void onSuccess(User user) {
                                    if (!isAdded()) return;

                                    if (user != null && user.getProfile() != null) {

                                        Profile profile = user.getProfile();

                                        // A profile counts as locked only when it is an adult with
                                        // a PIN, and a child profile gets no image.
                                        FamilyMember familyMember = new FamilyMember(profile.getId(), profile.getName(), profile.getShortName(), !profile.isChild() && profile.hasPin(), false, profile.isChild());
                                        familyMember.setAccountOwner(profile.isAccountOwner());
                                        familyMember.setImage(profile.isChild() ? null : profile.getImage());
                                        familyMember.setLocked(!profile.isChild() && profile.hasPin());
                                        if (profile.getParentalControl() != null) {
                                            familyMember.setParentalControl(profile.getParentalControl().isActive());
                                        }

                                        // update currently selected family member
                                        SessionManager2.getInstance().clearProfile();
                                        SessionManager2.getInstance().setProfile(familyMember);
                                        SessionManager2.getInstance().setChildMode(familyMember.isChild());
                                        App.getInstance().setTelnenixProfileTag(familyMember.getId());

                                    }
                                }

                                @Override
                                public void onFailure(BaseResponseAgw response) {
                                    if (!isAdded()) return;

                                    new CustomBottomSheetDialogFragment()
                                            .setMessage(response.getMessage())
                                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> ignoreClick(view))
                                            .showSheet(getNavigationHost().getSupportFragmentManager());
                                }

                                private static void ignoreClick(View view) {

                                }
                            });
                        }
                    }

                } else {
                    // analytics
                    AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_login_success), socialAccountModel.getPlatform().getValue().toLowerCase(), user.getUserID(), null);

                    if (listener == null) {
                        navigateToMain();
                        return;
                    }

                    listener.onCompleted(mode);

                    if (isSafe()) dismissAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                if (!isAdded()) return;
                loadingView.setVisibility(View.GONE);

                // The code is uppercased with Locale.ENGLISH so that locale-specific case rules,
                // such as the Turkish dotted and dotless i, cannot change the comparison;
                // SocialMatchActivity then gets the social model, and its result returns as
                // REQUEST_CODE_SOCIAL_FAIL.
                if (response.getCode() != null && "ERRORS.DUPLICATEEMAILERROR".equals(response.getCode().toUpperCase(Locale.ENGLISH))) {
                    Intent intent = new Intent(getNavigationHost(), SocialMatchActivity.class);
                    intent.putExtra("EXTRA_SOCIAL_MODEL", socialAccountModel);

                    if (isAdded()) {
                        getNavigationHost().startActivityFromFragment(AuthFlow.this, intent, REQUEST_CODE_SOCIAL_FAIL);
                    }
                } else {
                    CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment()
                            .setMessage(response.getMessage());

                    // These two codes are compared case-sensitively; they get a retry that repeats
                    // the backend sign-in and a cancel that dismisses the sheet.
                    if ("ERROR.NO_CONNECTION".equals(response.getCode()) || "ERROR.UNEXPECTED".equals(response.getCode())) {
                        dialog
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> retryLogin(socialLoginListener, socialAccountModel, view))
                                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> dismissSheet(view));
                    } else {
                        dialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> ignoreClick(view));

                        // For any other error the provider session is signed out; APPLE has no
                        // case here and stays signed in with the provider.
                        switch (socialAccountModel.getPlatform()) {
                            case FACEBOOK:
                                SocialLogin.getInstance().logout(getNavigationHost(), new FacebookLogin());
                                break;
                            case GOOGLE:
                            case GOOGLE_IDENTITY:
                                SocialLogin.getInstance().logout(getNavigationHost(), new GoogleLogin(getNavigationHost(), App.getInstance().getGoogleLoginServerId()));
                                break;
                        }
                    }

                    dialog.showSheet(getNavigationHost().getSupportFragmentManager());
                }
            }

            private void retryLogin(SocialLoginListener socialLoginListener, SocialAccountModel socialAccountModel, View view) {
                onLoginSuccess(socialLoginListener, socialAccountModel);
            }

            private void dismissSheet(View view) {
                dismissAllowingStateLoss();
            }

            private static void ignoreClick(View view) {

            }

            // Confirming in the permissions dialog submits all permissions, and cancelling skips
            // straight to PaymentActivity; both paths end in the same request code.
            private void confirmPermissions(View view) {
                submitPermissions();
            }

            private void openWebForwardClick(View view) {
                openWebForward();
            }
        });
    }

    /**
     * Shows the provider's error message with a single OK button and leaves the sheet open so
     * another option can be tried.
     */
    @Override
    public void onLoginError(SocialLoginListener socialLoginListener, String message) {
        if (!isAdded()) return;

        new CustomBottomSheetDialogFragment()
                .setMessage(message)
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> dismissOnClick(view))
                .showSheet(getNavigationHost().getSupportFragmentManager());
    }

}
