/*
 * Lets the user pick a profile avatar from a list fetched through AgwApi and returns the chosen
 * image link to the caller. onCreate sets up the toolbar and may load a background poster into the
 * root layout. It then wires the confirm button, builds a wrapping Flexbox list backed by an
 * AvatarAdapter, and calls loadAvatars. The adapter reports picks through onAvatarSelected, which
 * keeps selectedAvatarLink in step with which of the two buttons is visible. Tapping the
 * selected-state button returns RESULT_OK with the link under "avatarLink" and finishes.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.models.ProfileAvatar;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.ProfileAvatars;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.appbar.MaterialToolbar;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.api.AgwApi;

import app.base.BaseActivity;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import app.ui.adapter.AvatarAdapter;

import managers.SessionManager2;

import java.util.ArrayList;
import java.util.List;

public class ChooseProfileActivity extends BaseActivity implements AvatarAdapter.AvatarSelectListener {
    private LoadingView loadingView;
    private MaterialToolbar toolbar;
    private ConstraintLayout rootLayout;
    private Button unselectedButton;
    private Button selectedButton;
    private RecyclerView avatarsList;
    private AvatarAdapter avatarAdapter;
    /**
     * Holds the image source of the current pick, or null when none is selected. This is the value
     * returned to the caller.
     */
    private String selectedAvatarLink = null;

    private void loadAvatars() {
        // Shown until either callback calls hideProgress.
        loadingView.setVisibility(View.VISIBLE);

            AgwApi.getProfileAvatars(new BaseCallbackAgw<ProfileAvatars>() {

                @Override
                public void onSuccess(ProfileAvatars profileAvatars) {
                    hideProgress();
                    // A null response or an empty link list only hides the loading view; the
                    // adapter keeps whatever it had.
                    if (profileAvatars != null  ) {
                         if(!profileAvatars.getAvatarLinkList().isEmpty()){
                                List<ProfileAvatar> profileAvatarList = new ArrayList<ProfileAvatar>();
                                for (String avatarLink:profileAvatars.getAvatarLinkList()) {

                                    // Each link becomes a ProfileAvatar, and every one gets the
                                    // same first constructor argument, 1.
                                    profileAvatarList.add(new ProfileAvatar(1,avatarLink));
                                }
                                // Replaces the adapter's list and redraws every item.
                                avatarAdapter.setAvatars(profileAvatarList);
                                avatarAdapter.notifyDataSetChanged();
                            }

                    }


                }

                @Override
                public void onFailure(BaseResponseAgw baseResponseAgw) {
                    hideProgress();
                    // Shows the server's message. OK only closes the sheet and leaves the list as
                    // it was.
                    new CustomBottomSheetDialogFragment().setMessage(baseResponseAgw.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> dismissError(view))
                            .showSheet(getSupportFragmentManager());
                }

                private static void dismissError(View view) {
                    // No implementation required
                }
            });




    }

    @Override
    public void onAvatarSelected(ProfileAvatar avatar, boolean selected) {
        // A selection swaps in the confirm button and stores the avatar's image source. A
        // deselection restores the unselected button and clears the link to null.
        if (selected) {
            unselectedButton.setVisibility(View.GONE);
            selectedButton.setVisibility(View.VISIBLE);
            selectedAvatarLink = avatar.getImageSrc();
        } else {
            unselectedButton.setVisibility(View.VISIBLE);
            selectedButton.setVisibility(View.GONE);
            selectedAvatarLink = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_profile);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.profile_images));

        loadingView = findViewById(R.id.lv_who_watch);
        rootLayout = findViewById(R.id.rootLyt);
        unselectedButton = findViewById(R.id.bt_change_unselected);
        selectedButton = findViewById(R.id.bt_change_selected);

        // The poster is requested only when the config has one. With a poster named "p.jpg", the
        // URL is the service image base followed by "/100/1125x2010/p.jpg".
        if (SessionManager2.getInstance().getConfig().getProfileFamilyPoster() != null) {
            Glide.with(this)
                    .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() +
                            String.format("/100/%sx%s/%s", Integer.valueOf(1125),
                                    Integer.valueOf(2010),
                                    SessionManager2.getInstance().getConfig().getProfileFamilyPoster()))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The loaded drawable becomes the root layout's background.
                            // onLoadCleared does nothing, so the background is left as it was.
                            rootLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

        // This button is visible only after onAvatarSelected(…, true), so selectedAvatarLink is
        // set when it is tapped.
        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("avatarLink", selectedAvatarLink);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Hides the loading view during setup; loadAvatars shows it again right after.
        hideProgress();

        // A ROW-direction Flexbox manager lays avatars left to right and wraps them onto new rows.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW);
        layoutManager.setJustifyContent(0);
        avatarsList = findViewById(R.id.rv_profile_avatars);
        avatarsList.setLayoutManager(layoutManager);
        // The cast assumes the animator is a SimpleItemAnimator. Turning off change animations
        // stops a selection change from cross-fading the item.
        if (avatarsList.getItemAnimator() != null) {
            ((SimpleItemAnimator) avatarsList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        avatarAdapter = new AvatarAdapter(this);
        avatarsList.setAdapter(avatarAdapter);
        // Picks from the adapter arrive at this activity's onAvatarSelected.
        avatarAdapter.setListener(this);
        loadAvatars();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_profile_view);
    }

    @Override
    protected void hideProgress() {
        // BaseActivity's hook to hide progress simply removes the loading view.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
