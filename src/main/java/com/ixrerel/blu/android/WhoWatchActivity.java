/*
 * Shows the account's profiles as a grid and lets the user switch to one, create one, or enter a
 * manage mode to edit them; it also handles a pending deep link, an agreement approval popup and a
 * banner ad. Profiles come from AgwApi.getProfiles2, are cached in profiles, and become
 * FamilyMember rows for FamilyMemberAdapter, which calls back into onMemberClick and onMemberEdit.
 * Those callbacks remember the chosen row in selectedMember or pendingEditMember, then either act
 * at once or open a PIN, lock or edit screen whose answer returns through onActivityResult under
 * request codes 223 to 227. A switch ends with AgwApi.switchProfile storing the profile in
 * SessionManager2 and opening MainActivity. Network failures hide loadingView and are reported in
 * a CustomBottomSheetDialogFragment.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AdManagerCache;
import app.core.ContentCache;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.models.DeepLinkInfo;
import com.ixrerel.blu.android.models.FamilyMember;
import com.ixrerel.blu.android.retrofit.model.AdManagerData;
import com.ixrerel.blu.android.retrofit.model.ContractUpdatePopUp;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Agreement;
import com.ixrerel.blu.android.retrofitagw.model.Profile;
import com.ixrerel.blu.android.retrofitagw.model.Profiles;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.api.AgwApi;
import app.base.BaseActivity;
import app.base.OneTrustActivity;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import app.ui.adapter.FamilyMemberAdapter;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import blur.BlurBuilder;

import managers.SessionManager2;

/**
 * Implements FamilyMemberAdapter.MemberActionListener so row taps reach onMemberClick and
 * onMemberEdit; onCreate registers it on the adapter with setListener.
 */
public class WhoWatchActivity extends OneTrustActivity implements FamilyMemberAdapter.MemberActionListener {

    private ConstraintLayout rootLayout;
    private LoadingView      loadingView;
    private Button           manageButton, okayButton;

    private RecyclerView        familyRecycler;
    private FamilyMemberAdapter profileAdapter;
    /**
     * Last non-empty profile list from the server. It starts empty in onCreate and is replaced
     * only by a successful, non-empty load, so the manage and okay buttons rebuild rows from it
     * without a new request.
     */
    private List<Profile>       profiles;

    private AdManagerAdView adView;
    private FrameLayout adContainer;

    /**
     * Member whose edit was asked for. It is kept while the PIN or lock screen is open, so that
     * results 226 and 227 can open its edit page.
     */
    private FamilyMember pendingEditMember = null;

    /**
     * Last tapped row, never the add entry. It is read by switchToSelectedProfile,
     * activateProfile, the delete action and result 225.
     */
    private FamilyMember selectedMember = null;

    /**
     * Lets loadAd run only once, because the global layout listener is never removed and fires on
     * every layout pass.
     */
    private boolean adRequested = false;

    /**
     * Maps a server profile to a row model without a list index. A profile counts as locked only
     * when it is not a child and has a PIN, and child profiles never carry an image, so tapping a
     * child skips both the PIN screen and the avatar download. Parental control is set only when
     * the profile has a parental control object.
     */
    private FamilyMember toFamilyMember(Profile profile) {
        FamilyMember fm = new FamilyMember(profile.getId(),
                profile.getName(),
                profile.getShortName(),
                !profile.isChild() && profile.hasPin(),
                false,
                profile.isChild());
        fm.setAccountOwner(profile.isAccountOwner());

        fm.setImage(profile.isChild() ? null : profile.getImage());
        fm.setLocked(!profile.isChild() && profile.hasPin());

        if (profile.getParentalControl() != null) {
            fm.setParentalControl(profile.getParentalControl().isActive());
        }
        return fm;
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_who_watch);
    }

    /**
     * Leaves manage mode after a create or edit returns OK. It restores the button pair and
     * reloads from the server, because the change is not in profiles yet.
     */
    private void resetManageMode() {
        okayButton.setVisibility(View.GONE);
        manageButton.setVisibility(View.VISIBLE);
        loadProfiles();
    }

    /**
     * Numbers rows by position and may append the add entry. For example, three profiles give
     * indices 0, 1, 2 and an add entry at 3; five profiles give no add entry; an empty list gives
     * an empty result. The index is sent to the create, edit and PIN screens as PROFILE_INDEX.
     */
    private List<FamilyMember> toFamilyMembers(List<Profile> profiles) {
        List<FamilyMember> members = new ArrayList<>();
        int i = 0;
        for (Profile p : profiles) {
            FamilyMember fm = toFamilyMember(p);
            fm.setProfileIndex(i);
            i++;
            members.add(fm);
        }
        // An "add profile" entry is offered while there are fewer than five profiles
        if (profiles.size() > 0 && profiles.size() < 5) {
            // The add entry has a null id, so it must never reach switchProfile; onMemberClick
            // sends it to creation before selectedMember is set.
            FamilyMember newProfile = new FamilyMember(null,
                    App.getInstance().getLocalizedResources().getString(R.string.add_profile),
                    null,
                    false,
                    true,
                    false);
            newProfile.setImage(null);
            newProfile.setProfileIndex(i);
            members.add(newProfile);
        }

        return members;
    }

    /**
     * Sets the edit flag on each existing member and returns the same objects in a new list, so
     * the members are changed, not copied.
     */
    private List<FamilyMember> withEditMode(List<FamilyMember> members, boolean edit) {
        List<FamilyMember> result = new ArrayList<>();
        for (FamilyMember fm : members) {
            fm.setEdit(edit);
            result.add(fm);
        }
        return result;
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Overrides the parent's hook, so a hide request from either class hides this screen's loading
     * view.
     */
    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Fetches the profiles and redraws the grid. A null or empty list leaves both profiles and the
     * shown rows unchanged. On failure the sheet offers retry, which calls this method again, or
     * cancel, which closes the screen.
     */
    private void loadProfiles() {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getProfiles2(new BaseCallbackAgw<Profiles>() {
            @Override
            public void onSuccess(Profiles response) {
                // The loader is hidden before the body is checked, so an empty response still
                // clears it.
                hideProgress();
                if (response != null && response.getProfileList() != null && !response.getProfileList()
                        .isEmpty()) {
                    // Cached so that manage mode can rebuild rows without another request.
                    profiles = response.getProfileList();

                    showProfiles(response.getProfileList());
                }
            }

            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                hideProgress();
                new CustomBottomSheetDialogFragment().setMessage(errorResponse.getMessage())
                        .setPositiveButton(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.dialogButtonRetry), v -> {
                            showLoading();
                            loadProfiles();
                        })
                        .setNegativeButton(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.dialogButtonCancel), v -> {
                            finish();
                        })
                        .showSheet(getSupportFragmentManager());
            }
        });
    }

    /**
     * Sends every field the edit screen needs as extras. Its OK result comes back as 224 and
     * resets manage mode.
     */
    private void openProfileEdit(FamilyMember member) {
        Intent i = new Intent(this, ProfileEditActivity.class);
        i.putExtra("PROFILE_ID", member.getId());
        i.putExtra("FULL_NAME", member.getFullName());
        i.putExtra("SHORT_NAME", member.getShortName());
        i.putExtra("IS_LOCKED", member.isLocked());
        i.putExtra("IS_CHILD", member.isChild());
        i.putExtra("IS_ACCOUNT_OWNER", member.isAccountOwner());
        i.putExtra("IS_PARENTAL_CONTROL", member.isParentalControl());
        i.putExtra("PROFILE_INDEX", member.getProfileIndex());
        i.putExtra("PROFILE_IMAGE", member.getImage());

        startActivityForResult(i, 224);
    }

    /**
     * Downloads the chosen profile's avatar off the main thread, then saves it and switches
     * profile. The weak reference lets the activity be collected during the download; if it is
     * gone or finishing when the result arrives, nothing is saved and no switch happens.
     */
    private static class AvatarDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<WhoWatchActivity> activityRef;

        public AvatarDownloadTask(WhoWatchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first argument is used. A failed open or decode is printed and yields null.
            String url = strings[0];
            try {
                InputStream in = new URL(url).openStream();
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            WhoWatchActivity activity = activityRef.get();
            // A null bitmap still reaches saveAvatarThumbnail, whose catch absorbs the failure.
            // The switch then goes ahead without a saved thumbnail.
            if (activity != null && !activity.isFinishing()) {
                activity.saveAvatarThumbnail(result);
                activity.switchToSelectedProfile();
            }
        }
    }

    /**
     * Writes the avatar as a quality 100 JPEG to the app-private file avatarImageThumbBlu,
     * replacing any earlier file. Any error, a null bitmap included, is printed and swallowed so
     * the caller carries on.
     */
    public void saveAvatarThumbnail(Bitmap avatarImage) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            avatarImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            FileOutputStream fos = openFileOutput("avatarImageThumbBlu", MODE_PRIVATE);
            fos.write(bytes.toByteArray());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the profile through AgwApi.cancelSubscription. On success it starts a token refresh
     * that excludes the profile, ignores that call's outcome, and reloads the list without waiting
     * for it. On failure it only shows the server message.
     */
    private void deleteProfile(String id) {
        showLoading();
        AgwApi.cancelSubscription(id, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                AgwApi.refreshTokenExcludingProfile(true, new BaseCallbackAgw<User>() {
                    @Override
                    public void onSuccess(User user) {
                    }

                    @Override
                    public void onFailure(BaseResponseAgw errorResponse) {
                    }
                });
                // Runs as soon as the refresh call is started, not when it finishes.
                hideProgress();

                loadProfiles();
            }

            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                hideProgress();

                new CustomBottomSheetDialogFragment().setMessage(errorResponse.getMessage())
                        .setPositiveButton(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.dialogButtonOK), v -> {
                        })
                        .showSheet(getSupportFragmentManager());
            }
        });
    }

    /**
     * Replaces every row with the given profiles plus any add entry. It does not touch the manage
     * and okay buttons, so a caller leaving manage mode resets them first, as resetManageMode
     * does.
     */
    private void showProfiles(List<Profile> profiles) {
        profileAdapter.clearMembers();
        profileAdapter.addMembers(toFamilyMembers(profiles));
    }

    /**
     * Handles a row tap. The add entry opens profile creation, with result 223. Any other row is
     * stored in selectedMember. A child profile, while the config forbids child profiles, gets a
     * sheet offering deletion instead of a switch. A locked profile needs its PIN first (result
     * 225). An unlocked profile switches at once when it has no image, or after its avatar is
     * downloaded.
     */
    @Override
    public void onMemberClick(FamilyMember member) {
        if (!member.isAddMember()) {
            selectedMember = member;
        }
        if (member.isAddMember()) {
            Intent i = new Intent(WhoWatchActivity.this, ProfileCreateActivity.class);
            i.putExtra("PROFILE_INDEX", member.getProfileIndex());
            startActivityForResult(i, 223);
        } else {
            if (!SessionManager2.getInstance().getConfig().isChildProfileAllowed() && member.isChild()) {
                new CustomBottomSheetDialogFragment().setTitle(App.getInstance()
                        .getLocalizedResources()
                        .getString(R.string.profile_not_supported))
                        .setMessage(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.profile_not_allowed_message))
                        .setPositiveButton(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.myDownloadDelete), v -> {
                            // Uses selectedMember, which was set to this tapped member above.
                            deleteProfile(selectedMember.getId());
                        })
                        .setNegativeButton(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.dialogButtonCancel), v -> {
                        })
                        .showSheet(getSupportFragmentManager());
                return;
            }
            if (member.isLocked()) {
                Intent i = new Intent(this, EnterPinActivity.class);
                i.putExtra("PROFILE_ID", member.getId());
                i.putExtra("SHORT_NAME", member.getShortName());
                i.putExtra("FULL_NAME", member.getFullName());
                i.putExtra("IS_LOCKED", member.isLocked());
                i.putExtra("PROFILE_INDEX", member.getProfileIndex());
                i.putExtra("PROFILE_IMAGE", member.getImage());

                startActivityForResult(i, 225);
            } else {
                if (!member.isLocked()) {
                    if (member.getImage() == null) {
                        switchToSelectedProfile();
                    } else {
                        // The image URL is the configured base plus a fixed path; for example,
                        // image abc becomes base + /100/340x340/abc.
                        new AvatarDownloadTask(this).execute(SessionManager2.getInstance()
                                .getConfig()
                                .getServiceImageUrl() + String.format(
                                "/100/%sx%s/%s",
                                340,
                                340,
                                member.getImage()));
                    }
                }
            }
        }
    }

    /**
     * Handles the edit action in manage mode. A locked profile asks for its PIN (226) and an
     * unlocked one goes through ProfileLockPassActivity (227). Both paths end in openProfileEdit
     * through onActivityResult.
     */
    @Override
    public void onMemberEdit(FamilyMember member) {
        pendingEditMember = member;

        if (member.isLocked()) {
            Intent i = new Intent(this, EnterPinActivity.class);
            i.putExtra("PROFILE_ID", member.getId());
            i.putExtra("SHORT_NAME", member.getShortName());
            i.putExtra("FULL_NAME", member.getFullName());
            i.putExtra("IS_LOCKED", member.isLocked());
            i.putExtra("PROFILE_INDEX", member.getProfileIndex());
            i.putExtra("PROFILE_IMAGE", member.getImage());
            startActivityForResult(i, 226);
        } else {
            if (!member.isLocked()) {
                Intent i = new Intent(this, ProfileLockPassActivity.class);
                startActivityForResult(i, 227);
            }
        }
    }

    /**
     * Dispatches by request code. Any result other than RESULT_OK is ignored, so cancelling a PIN
     * or lock screen leaves the grid as it was. 223 and 224 follow create and edit, 225 follows
     * the PIN for a switch, and 226 and 227 follow the PIN or lock step before an edit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 223 && resultCode == Activity.RESULT_OK) {
            resetManageMode();
        } else if (requestCode == 224 && resultCode == Activity.RESULT_OK) {
            resetManageMode();
        } else if (requestCode == 225 && resultCode == Activity.RESULT_OK) {
            // Makes the same image decision as an unlocked tap in onMemberClick, using the member
            // saved before the PIN screen opened.
            if (selectedMember.getImage() == null) {
                switchToSelectedProfile();
            } else {
                new AvatarDownloadTask(this).execute(SessionManager2.getInstance()
                        .getConfig()
                        .getServiceImageUrl() + String.format("/100/%sx%s/%s",
                        340,
                        340,
                        selectedMember.getImage()));
            }
        } else if (requestCode == 226 && resultCode == Activity.RESULT_OK) {
            openProfileEdit(pendingEditMember);
        } else if (requestCode == 227 && resultCode == Activity.RESULT_OK) {
            openProfileEdit(pendingEditMember);
        }
    }

    /**
     * Asks the server to switch to selectedMember. When the reply holds a user with a profile, the
     * profile is stored in the session, ContentCache marks rating and details as requested, and
     * MainActivity replaces this screen. A null user or profile only hides the loader, and the
     * user stays here.
     */
    private void switchToSelectedProfile() {
        showLoading();

        AgwApi.switchProfile(selectedMember.getId(), new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(final User user) {
                if (user != null && user.getProfile() != null) {
                    Profile p = user.getProfile();
                    FamilyMember selected = activateProfile(p);
                    // Tags the app with the id of the profile the server returned, not the tapped
                    // row's id.
                    App.getInstance().setTelnenixProfileTag(selected.getId());

                    ContentCache.getInstance().markRatingRequested();
                    ContentCache.getInstance().markDetailsRequested();
                    Intent i = new Intent(WhoWatchActivity.this, MainActivity.class);

                    startActivity(i);
                    finish();
                    hideProgress();
                }
                if (user == null) {
                    hideProgress();
                } else if (user.getProfile() == null) {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                hideProgress();
                new CustomBottomSheetDialogFragment().setMessage(error.getMessage())
                        .setPositiveButton(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.dialogButtonOK), v -> {
                        })
                        .showSheet(getSupportFragmentManager());
            }
        });
    }

    /**
     * Makes the server's profile the current session profile. The old profile is cleared before
     * the new one is set, and child mode follows the new profile.
     */
    private FamilyMember activateProfile(Profile p) {
        FamilyMember selected = toFamilyMember(p);

        // toFamilyMember sets no index, so the tapped row's index is copied onto the new model.
        if (selectedMember != null) {
            selected.setProfileIndex(selectedMember.getProfileIndex());
        }

        SessionManager2.getInstance().clearProfile();
        SessionManager2.getInstance().setProfile(selected);
        SessionManager2.getInstance().setChildMode(selected.isChild());
        return selected;
    }

    /**
     * Calls AgwApi.removeDevice with the profile id and, on success, tells the user a PIN message
     * was sent. On failure it shows the server message, and retry calls this method again.
     */
    private void requestPinReset(String id) {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.removeDevice(id, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                loadingView.setVisibility(View.GONE);

                new CustomBottomSheetDialogFragment().setTitle(App.getInstance()
                        .getLocalizedResources()
                        .getString(R.string.pin_send_success_title))
                        .setMessage(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.pin_send_success_message))
                        .setPositiveButton(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.dialogButtonOK), v -> {
                        })
                        .showSheet(getSupportFragmentManager());
            }

            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                loadingView.setVisibility(View.GONE);

                CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();

                // Falls back to the generic unexpected-error text when the server message is null
                // or empty.
                String message = TextUtils.isEmpty(errorResponse.getMessage()) ? App.getInstance()
                        .getLocalizedResources()
                        .getString(R.string.errorUnexpected) : errorResponse.getMessage();

                dialog.setMessage(message)
                        .setPositiveButton(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.dialogButtonRetry), v -> {
                            requestPinReset(id);
                        })
                        .setNegativeButton(App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.dialogButtonCancel), v -> {
                        })
                        .showSheet(getSupportFragmentManager());
            }
        });
    }

    /**
     * Views are bound first because every later step uses them. The adapter is set up before
     * loadProfiles because that call's callback fills the adapter.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_who_watch);

        loadingView = findViewById(R.id.lv_who_watch);
        rootLayout = findViewById(R.id.rootLyt);
        manageButton = findViewById(R.id.bt_manage_profiles);
        okayButton = findViewById(R.id.bt_okay);
        adContainer = findViewById(R.id.ad_view_container);

        // The background poster loads only when the config names one; for example, poster p loads
        // base + /100/1125x2010/p. Until it arrives, the layout's own background stays.
        if (SessionManager2.getInstance().getConfig().getProfileFamilyPoster() != null) {
            Glide.with(this)
                    .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() +
                            String.format("/100/%sx%s/%s",
                                    1125,
                                    2010,
                                    SessionManager2.getInstance().getConfig().getProfileFamilyPoster()))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource,
                                      @Nullable Transition<? super Drawable> transition) {
                            rootLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }

        hideProgress();

        // Starts empty so the manage buttons work before the first load, showing no rows.
        profiles = new ArrayList<>();

        // Enters manage mode from the cached profiles without a new request. Before the first
        // load, this shows nothing.
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okayButton.setVisibility(View.VISIBLE);
                manageButton.setVisibility(View.GONE);
                profileAdapter.clearMembers();
                profileAdapter.addMembers(withEditMode(toFamilyMembers(profiles), true));
            }
        });

        // Leaves manage mode the same way, again from the cache.
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okayButton.setVisibility(View.GONE);
                manageButton.setVisibility(View.VISIBLE);
                profileAdapter.clearMembers();
                profileAdapter.addMembers(withEditMode(toFamilyMembers(profiles), false));
            }
        });

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW);
        layoutManager.setJustifyContent(2);

        familyRecycler = findViewById(R.id.rv_family_members);
        familyRecycler.setLayoutManager(layoutManager);

        profileAdapter = new FamilyMemberAdapter(this);
        // An empty list yields no add entry, so the grid stays empty until loadProfiles returns.
        profileAdapter.setMembers(toFamilyMembers(Collections.emptyList()));
        familyRecycler.setAdapter(profileAdapter);
        profileAdapter.setListener(this);

        loadProfiles();

        // A pending deep link is handled once and then cleared from the session, so a later pass
        // through onCreate does not repeat it.
        if (SessionManager2.getInstance().getDeepLinkInfo() != null) {
            handleDeepLink(SessionManager2.getInstance().getDeepLinkInfo());
            SessionManager2.getInstance().clearDeepLinkInfo();
        }

        // The ad is requested once, after the container has been laid out
        adContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!adRequested) {
                            adRequested = true;
                            loadAd();
                        }
                    }
                });

        // The agreement check runs only when the session asks for it.
        if (SessionManager2.getInstance().isAgreementCheckRequired()) {
            checkAgreements();
        }
    }

    /**
     * Fetches the user and shows a contract popup for each agreement that is not yet approved.
     * Each call schedules its own dialog, so several unapproved agreements open several dialogs. A
     * failed fetch is ignored.
     */
    private void checkAgreements() {
        AgwApi.getUser(new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User response) {
                if (response != null && response.getAgreements() != null && !response.getAgreements()
                        .isEmpty()) {
                    for (int i = 0; i < response.getAgreements().size(); i++) {
                        if (!response.getAgreements().get(i).isApproved()) {
                            showContractPopup(response.getAgreements().get(i));
                        }
                    }
                }
            }

            @Override
            public void onFailure(BaseResponseAgw errorResponse) {

            }
        });
    }

    /**
     * Shows nothing unless the config has a contract popup with its poster flag set. The capture
     * runs 500 ms later, so the blur shows whatever the screen has drawn by then.
     */
    private void showContractPopup(Agreement agreement) {
        if (SessionManager2.getInstance()
                .getConfig()
                .getContractUpdatePopUp() != null && SessionManager2.getInstance()
                .getConfig()
                .getContractUpdatePopUp()
                .isShowPopUpPoster()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View contentView = findViewById(android.R.id.content);
                    ViewGroup viewRoot = (ViewGroup) contentView.getRootView();

                    // Blurred screenshot of the current screen used as the dialog background
                    Bitmap bitmap = BlurBuilder.with(WhoWatchActivity.this)
                            .radius(24)
                            .sampling(8)
                            .capture(viewRoot)
                            .get();

                    showContractDialog(WhoWatchActivity.this, bitmap, agreement);
                }
            }, 500);
        }
    }

    /**
     * Builds a full-screen, non-cancelable dialog over the blurred capture, using the configured
     * title and description. When the agreement is force approved, the close button is invisible,
     * so Accept is the only way out.
     */
    private void showContractDialog(BaseActivity activity, Bitmap bitmap, Agreement agreement) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_contract_dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setCancelable(false);

        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.copyFrom(dialog.getWindow().getAttributes());
        p.x = 20;
        p.y = 20;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);

        TextView popupTitle = dialog.findViewById(R.id.poster_watch_title_tv);
        TextView popupContent = dialog.findViewById(R.id.poster_watch_content_tv);
        AppCompatButton popupButton = dialog.findViewById(R.id.okay_btn);

        ImageView backgroundImage = dialog.findViewById(R.id.poster_image_view);
        backgroundImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

        ContractUpdatePopUp item = SessionManager2.getInstance()
                .getConfig()
                .getContractUpdatePopUp();

        popupTitle.setText(item.getPopUpPosterTitle());
        popupContent.setText(item.getPopUpPosterDescription());
        popupButton.setText(App.getInstance()
                .getLocalizedResources()
                .getString(R.string.dialogButtonAccept));

        dialog.findViewById(R.id.close_dialog_button)
                .setVisibility(agreement.isForceApproved() ? View.INVISIBLE : View.VISIBLE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.white));

        // The pattern comes from config and is applied to the description; with no match, the text
        // stays plain.
        Pattern pattern = Pattern.compile(item.getPopUpContractPattern());
        Matcher matcher = pattern.matcher(item.getPopUpPosterDescription());

        SpannableStringBuilder ss = new SpannableStringBuilder(item.getPopUpPosterDescription());

        UnderlineSpan underlineSpan = new UnderlineSpan();

        // Every match of the contract pattern becomes an underlined link to the contract page
        while (matcher.find()) {
            // Setting the same span object again moves it rather than copying it, so the shared
            // underline and colour spans end on the last match. The per-match ClickableSpan and
            // the new colour span below cover every match, and ClickableSpan underlines by
            // default.
            ss.setSpan(underlineSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The link is the configured base URL plus the popup path. The access and
                    // refresh tokens are appended as token and rtoken parameters, each only when
                    // it is non-empty; for example, base + path + &token=a&rtoken=r.
                    String url = SessionManager2.getInstance().getConfig().getBrivolorUrl() + item.getPopUpPosterUrl();
                    if (!TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken())) {
                        url += "&token=" + SessionManager2.getInstance().getAccessToken();
                    }
                    if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken())) {
                        url += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
                    }
                    App.getInstance().openUrl(activity, url);
                }
            };
            ss.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        popupContent.setText(ss);
        // Without this movement method, the ClickableSpan never receives taps.
        popupContent.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.okay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the approval request is sent, and the request's
                // outcome is ignored.
                dialog.dismiss();
                AgwApi.approveAgreement(agreement.getCode(), new BaseCallbackAgw<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                    }

                    @Override
                    public void onFailure(BaseResponseAgw errorResponse) {

                    }
                });
            }
        });

        dialog.findViewById(R.id.close_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing without accepting turns the contract popup off in the session; the
                // agreement itself stays unapproved.
                SessionManager2.getInstance().setContractPopupEnabled(false);
            }
        });

        dialog.show();
    }

    /**
     * Calls AgwApi.setProfileAvatar with the deep link's profile id and verify token. Success
     * reports a PIN reset and reloads on OK; failure offers to send the PIN request again for that
     * profile.
     */
    private void handleDeepLink(DeepLinkInfo deepLink) {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.setProfileAvatar(deepLink.getProfileId(),
                deepLink.getVerifyToken(),
                new BaseCallbackAgw<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        loadingView.setVisibility(View.GONE);
                        showPinResetSuccess();
                    }

                    @Override
                    public void onFailure(BaseResponseAgw errorResponse) {
                        loadingView.setVisibility(View.GONE);
                        showPinResetFailure(deepLink.getProfileId());
                    }
                });
    }

    /**
     * Send again calls requestPinReset for the same id; cancel does nothing.
     */
    private void showPinResetFailure(final String id) {
        new CustomBottomSheetDialogFragment().setTitle(App.getInstance()
                .getLocalizedResources()
                .getString(R.string.pin_reset_fail_title))
                .setMessage(App.getInstance()
                        .getLocalizedResources()
                        .getString(R.string.pin_reset_fail_message))
                .setPositiveButton(App.getInstance()
                        .getLocalizedResources()
                        .getString(R.string.dialogButtonSendAgain), v1 -> requestPinReset(id))
                .setNegativeButton(App.getInstance()
                        .getLocalizedResources()
                        .getString(R.string.dialogButtonCancel), v -> {
                })
                .showSheet(getSupportFragmentManager());
    }

    /**
     * OK reloads the profiles from the server.
     */
    private void showPinResetSuccess() {
        new CustomBottomSheetDialogFragment().setMessage(App.getInstance()
                .getLocalizedResources()
                .getString(R.string.pin_reset_success_message))
                .setPositiveButton(App.getInstance()
                        .getLocalizedResources()
                        .getString(R.string.dialogButtonOK), v -> loadProfiles())
                .showSheet(getSupportFragmentManager());
    }

    /**
     * Shows no ad when the user's flag is off, leaving the container visible but empty. Otherwise
     * it looks up this screen's ad data in AdManagerCache under the simple class name; when there
     * is none, the container is hidden.
     */
    private void loadAd() {
        if (!SessionManager2.getInstance().getUser().isAdsVisible()) {
            return;
        }

        adView = new AdManagerAdView(this);

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().addCustomTargeting("BrivoLor_pageid",
                        "page-profile")
                .build();

        AdManagerData data = AdManagerCache.getInstance()
                .getAdManagerData()
                .get(WhoWatchActivity.class.getSimpleName());

        if (data != null) {
            adView.setAdUnitId(data.getAgwAdResponse().getAdUnit());
            adView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            // Clearing first keeps exactly one ad view in the container.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // Uses the size from the ad response, or a standard banner when none is given.
            adView.setAdSizes(data.getAgwAdResponse()
                    .getAdSize() != null ? data.getAgwAdResponse().getAdSize() : AdSize.BANNER);

            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }
}
