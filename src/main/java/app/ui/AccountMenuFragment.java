/*
 * Builds the account menu for the session's current profile: an avatar or tinted initials, the
 * name, a language selector, entries that open account activities, logout, and a banner area for
 * account notifications. onCreate takes a snapshot of the current profile from SessionManager2 and
 * sends it to AgwApi.switchProfile; if the reply carries no profile, the host is replaced by
 * WhoWatchActivity. onCreateView reads the snapshot and profileColors, so it depends on onCreate
 * having run first. onResume and onHiddenChanged both call refreshUser, which reloads the user and
 * then refreshes the NotificationBanner built in setupNotifications, so the banner must exist
 * before the first resume.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;

import lorravia.statsv3.model.UserCardNotification;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixrerel.blu.android.AboutAppActivity;
import com.ixrerel.blu.android.ChangeEmailActivity;
import com.ixrerel.blu.android.HelpActivity;
import com.ixrerel.blu.android.MemberAccountInfoActivity;
import com.ixrerel.blu.android.OfflineSettingsActivity;
import com.ixrerel.blu.android.PaymentInfoActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.SmartTVActivity;
import com.ixrerel.blu.android.WhoWatchActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.NotificationType;
import com.ixrerel.blu.android.interfaces.FragmentNavigator;
import com.ixrerel.blu.android.models.FamilyMember;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import app.api.AgwApi;
import app.core.NotificationBanner;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import router.AppRouter;
import managers.SessionManager2;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

public class AccountMenuFragment extends BaseFragment {

    public static AccountMenuFragment newInstance() {
        return new AccountMenuFragment();
    }

    private TextView languageShortText;
    private TextView logoutButton;
    private TextView usernameText;
    private TextView welcomeText;
    private TextView shortNameText;
    private View languageLayout;
    private View topView;
    /**
     * Banner for the five account notification types; created in setupNotifications during
     * onCreateView and refreshed after each successful user fetch in refreshUser.
     */
    private NotificationBanner notificationManager;
    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * FragmentNavigator fails with ClassCastException at attach time.
     */
    private FragmentNavigator navigator;
    /**
     * Profile snapshot taken in onCreate; onCreateView, onResume and refreshUser read this object,
     * while the banner swipe handler reads the session's current profile afresh.
     */
    private FamilyMember member;
    private ImageView avatarView;
    private RelativeLayout memberLayout;
    /**
     * Color strings from R.array.colors_adult, indexed by the profile index and parsed with
     * Color.parseColor to tint the initials background.
     */
    private String[] profileColors;
    private CoordinatorLayout notificationArea;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        navigator = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onCreateView, which needs it when the profile has no image.
        profileColors = getResources().getStringArray(R.array.colors_adult);
        member = SessionManager2.getInstance().getCurrentProfile();
        if (member != null) {
            // Sends the stored profile id to the server; the callback acts only on a reply with no
            // profile or on a failure, and does nothing for a normal reply.
            AgwApi.switchProfile(member.getId(), new BaseCallbackAgw<User>() {
                @Override
                public void onSuccess(User response) {
                    if (response != null) {
                        // A reply without a profile sends the user to profile selection and
                        // finishes the host activity.
                        if (response.getProfile() == null) {
                            // The callback can arrive when no host activity is attached; in that
                            // case nothing happens.
                            if (getHostActivity() != null) {
                                Intent i = new Intent(getHostActivity(), WhoWatchActivity.class);
                                startActivity(i);
                                getHostActivity().finish();
                            }
                        }
                    }
                }
                @Override
                public void onFailure(BaseResponseAgw failure) {
                    // Shows the server's failure message in a bottom sheet with one OK button
                    // whose click handler, onDismissClick, is empty.
                    CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
                    dialog.setMessage(failure.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
                                    this::onDismissClick)
                            .showSheet(getHostActivity().getSupportFragmentManager());
                }

                private void onDismissClick(View view) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_menu, container, false);

        languageShortText = view.findViewById(R.id.tv_account_menu_language);
        languageLayout = view.findViewById(R.id.ll_account_menu_language);
        logoutButton = view.findViewById(R.id.tv_account_menu_logout);
        usernameText = view.findViewById(R.id.tv_account_menu_username);
        welcomeText = view.findViewById(R.id.welcome_message);
        shortNameText = view.findViewById(R.id.member_short_name);
        avatarView = view.findViewById(R.id.avatar_image_view);
        memberLayout = view.findViewById(R.id.memberLyt);
        notificationArea = view.findViewById(R.id.cl_account_menu_notification_area);

        topView = view.findViewById(R.id.rl_topview);
        // Replaces only the top padding with the status bar height so the header starts below the
        // status bar; start, end and bottom paddings are kept.
        topView.setPaddingRelative(topView.getPaddingStart(), App.getInstance().getStatusBarHeight(),
                topView.getPaddingEnd(), topView.getPaddingBottom());

        // Both sides are lower-cased, so this check ignores case, unlike the exact-match switch in
        // updateLanguageVisibility; region mena hides the Smart TV login entry.
        if ("mena".toLowerCase().equals(SessionManager2.getInstance().getClientInfo().getRegion().toLowerCase())) {
            view.findViewById(R.id.bt_account_menu_smarttv_login).setVisibility(View.GONE);
        }

        // The account info entry is shown only when the profile is the account owner.
        if (!member.isAccountOwner()) {
            view.findViewById(R.id.bt_account_name_account_info).setVisibility(View.GONE);
        }

        // A profile with an image gets a circular avatar and the initials view is hidden; without
        // an image the initials are shown on a tinted background instead.
        if(member.getImage() != null) {
            shortNameText.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            // Custom target wraps each loaded bitmap in a circular RoundedBitmapDrawable before
            // setting it on avatarView.
            BitmapImageViewTarget imageTarget = new BitmapImageViewTarget(avatarView) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    avatarView.setImageDrawable(circularBitmapDrawable);
                }
            };
            // Image URL is the service base plus a fixed size path; for image abc.jpg the suffix
            // is /100/340x340/abc.jpg.
            String url = SessionManager2.getInstance().getConfig().
                    getServiceImageUrl() + String.format("/100/%sx%s/%s", 340, 340, member.getImage());
            ((RequestBuilder) Glide.with(getContext()).asBitmap().load(url).circleCrop()).into(imageTarget);
        } else {
            shortNameText.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            // Example: profile index 2 tints memberLayout with the third color string of
            // colors_adult.
            ViewCompat.setBackgroundTintList(memberLayout, ColorStateList.valueOf(Color.parseColor(profileColors[member.getProfileIndex()])));
            shortNameText.setText(member.getShortName());
        }


        // The support center entry shows only when the config flag isAccountSupportWebview is
        // true.
        view.findViewById(R.id.bt_account_menu_support_center).setVisibility(SessionManager2.getInstance().getConfig()
                .isAccountSupportWebview() ? View.VISIBLE : View.GONE);

        // Account info is started for a result that onActivityResult handles; the other entries
        // are plain starts.
        view.findViewById(R.id.bt_account_name_account_info).setOnClickListener(this::openAccountInfo);
        view.findViewById(R.id.bt_account_menu_offline_settings).setOnClickListener(this::openOfflineSettings);
        view.findViewById(R.id.bt_account_menu_smarttv_login).setOnClickListener(this::openSmartTv);
        view.findViewById(R.id.bt_account_menu_support_center).setOnClickListener(this::openHelp);
        view.findViewById(R.id.bt_account_menu_about_app).setOnClickListener(this::openAboutApp);
        view.findViewById(R.id.bt_profile_account_info).setOnClickListener(this::openWhoWatch);

        welcomeText.setText(App.getInstance().getLocalizedResources().getString(R.string.account_welcome_message));
        usernameText.setText(member.getFullName());
        languageLayout.setOnClickListener(this::showLanguageDialog);
        // Sets the language label and visibility from the client region.
        updateLanguageVisibility();

        logoutButton.setOnClickListener(this::logout);

        // Built here so the banner exists before onResume calls refreshUser, which calls its
        // refresh.
        setupNotifications();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the snapshot name at once; refreshUser sets it again after a successful fetch.
        usernameText.setText(member.getFullName());
        refreshUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment shown again after being hidden does not get onResume, so the user is
        // refreshed here too.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUser();
        }
    }

    private void openWhoWatch(View v) {
        if (getHostActivity() != null) {
            Intent i = new Intent(getHostActivity(), WhoWatchActivity.class);
            startActivity(i);
            // The host is finished after profile selection starts, so it is not left on the back
            // stack.
            getHostActivity().finish();
        }
    }

    private void showLanguageDialog(View view) {
        LanguageChoiceDialog.newInstance().show(getHostActivity().getSupportFragmentManager(), "language");
    }

    private void updateLanguageVisibility() {
        // Case-sensitive match on the region string: mena shows the selector labelled Arabic, lama
        // and aze show it labelled Turkish, any other region hides it.
        switch (SessionManager2.getInstance().getClientInfo().getRegion()) {
            case "mena":
                languageShortText.setText(R.string.langShortArabic);
                languageLayout.setClickable(true);
                languageLayout.setVisibility(View.VISIBLE);
                break;
            case "lama":
            case "aze":
                languageShortText.setText(R.string.langShortTurkish);
                languageLayout.setClickable(true);
                languageLayout.setVisibility(View.VISIBLE);
                break;
            default:
                languageLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 408 is the one openAccountInfo uses; only an OK result sends the navigator
        // to the home page, and a detached fragment's null navigator skips it.
        if (requestCode == 408 && resultCode == Activity.RESULT_OK) {
            if (navigator != null) {
                navigator.navigateTo(FragmentNavigator.PageRoute.HomePage);
            }
        }
    }

    private void openAccountInfo(View view) {
        Intent intent = new Intent(getHostActivity(), MemberAccountInfoActivity.class);
        startActivityForResult(intent, 408);
    }

    private void openOfflineSettings(View view) {
        startActivity(new Intent(getHostActivity(), OfflineSettingsActivity.class));
    }

    private void openSmartTv(View view) {
        startActivity(new Intent(getHostActivity(), SmartTVActivity.class));
    }

    private void openHelp(View view) {
        startActivity(new Intent(getHostActivity(), HelpActivity.class));
    }

    private void openAboutApp(View view) {
        startActivity(new Intent(getHostActivity(), AboutAppActivity.class));
    }

    private void logout(View view) {
        getHostActivity().logoutUser(false);
    }

    private void setupNotifications() {
        // Registers the banner for preorder, email verification and three expire or cancel states;
        // the listener below handles shown, dismissed and swiped events.
        notificationManager = new NotificationBanner(notificationArea,
                NotificationType.PREORDER,
                NotificationType.VERIFY_EMAIL,
                NotificationType.ACCOUNT_EXPIRE_SUSPEND,
                NotificationType.ACCOUNT_CANCEL_BY_USER,
                NotificationType.ACCOUNT_CANCEL_BY_SYSTEM);
        notificationManager.setListener(new NotificationBanner.Listener() {
            @Override
            public void onDismissed(NotificationType type) {
                // Dismiss, click and show events are sent only while the fragment is not hidden.
                if (!isHidden()) {
                    new UserCardNotification.Builder()
                            .setNotificationType(type.getType())
                            .setAction("notification_dismiss")
                            .build().sendUserCardNotification();
                }
            }

            @Override
            public void onSwiped(NotificationType type) {
                // Payment-related types open payment info when there is no current profile or it
                // is the owner's; any other profile gets a notice sheet and returns early, so no
                // click event is sent. Other types fall through to the click event.
                switch (type) {
                    case PREORDER:
                    case ACCOUNT_EXPIRE_SUSPEND:
                    case ACCOUNT_CANCEL_BY_USER:
                    case ACCOUNT_CANCEL_BY_SYSTEM:
                        if (SessionManager2.getInstance().getCurrentProfile() == null || SessionManager2.getInstance().getCurrentProfile().isAccountOwner()) {
                            startActivity(new Intent(getHostActivity(), PaymentInfoActivity.class));
                        } else {
                            CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
                            dialog.setMessage(App.getInstance().getLocalizedResources().getString(R.string.only_account_owner_do_payment))
                                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::onDismissClick)
                                    .showSheet(getHostActivity().getSupportFragmentManager());
                            return;
                        }
                        break;
                    case VERIFY_EMAIL:
                        // Email verification opens the change email screen.
                        startActivity(new Intent(getHostActivity(), ChangeEmailActivity.class));
                        break;
                    default:
                        break;
                }
                if (!isHidden()) {
                    new UserCardNotification.Builder()
                            .setNotificationType(type.getType())
                            .setAction("notification_click")
                            .build().sendUserCardNotification();
                }
            }

            @Override
            public void onShown(NotificationType type) {
                if (!isHidden()) {
                    new UserCardNotification.Builder()
                            .setNotificationType(type.getType())
                            .setAction("notification_show")
                            .build().sendUserCardNotification();
                }
            }

            private void onDismissClick(View view) {
            }
        });
    }

    private void refreshUser() {
        // Fetches the current user; the returned User is not read, the name is reset from the
        // snapshot and the banner reloads.
        AgwApi.getUser(new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User response) {
                usernameText.setText(member.getFullName());
                notificationManager.refresh();
            }

            @Override
            public void onFailure(BaseResponseAgw failure) {
                CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
                // A null or empty failure message falls back to the localized unexpected error
                // text.
                String message = TextUtils.isEmpty(failure.getMessage()) ?
                        App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : failure.getMessage();
                dialog.setMessage(message)
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry),
                                this::retryRefresh)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                                this::popSelf);
                // Only the no-connection error code adds a third button that switches to offline
                // mode.
                if ("ERROR.NO_CONNECTION".equals(failure.getCode())) {
                    dialog.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), this::goOffline);
                }
                dialog.showSheet(getHostActivity().getSupportFragmentManager());
            }

            private void retryRefresh(View v) {
                // Retry issues the whole fetch again, so a repeated failure shows a new sheet.
                refreshUser();
            }

            private void popSelf(View v) {
                // Removes this fragment by its tag only while it is added, since
                // getParentFragmentManager throws for a fragment not attached to a manager.
                if (isAdded()) {
                    getHostActivity().popFragmentByTag(getParentFragmentManager(), getTag());
                }
            }

            private void goOffline(View v) {
                AppRouter.getInstance().openOfflineMode(getHostActivity());
            }
        });
    }

    @Override
    protected String getScreenName() {
        // Empty name while hidden, the localized account menu name otherwise.
        return isHidden() ? "" : App.getInstance().getString(R.string.ga_screen_name_account_menu);
    }
}
