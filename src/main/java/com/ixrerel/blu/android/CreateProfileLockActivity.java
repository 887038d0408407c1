/*
 * Collects a four-digit PIN for a profile and hands it back to the caller as the activity result.
 * onCreate reads the extras before setupViews wires the PinView, so the flags are known before the
 * confirm button can be pressed. The confirm button becomes visible only at exactly four
 * characters. Pressing it either returns the PIN directly or, for a non-child profile when
 * profileLockType is set, first saves it through AgwApi.setPin and returns it with a success flag.
 * A background poster is loaded with Glide when the config names one.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.payload.SetPinPayload;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.PinView;
import com.google.android.material.appbar.MaterialToolbar;

import app.api.AgwApi;

import app.base.BaseActivity;

import app.ui.ErrorDialog;

import managers.AnalyticsTracker;

import managers.SessionManager2;

public class CreateProfileLockActivity extends BaseActivity {

    private LoadingView loadingView;
    private ConstraintLayout rootLayout;
    private MaterialToolbar toolbar;
    private Button unselectedButton;
    private Button selectedButton;
    private PinView pinView;
    private String profileId;
    /**
     * When true and the profile is not a child profile, confirming saves the PIN on the server
     * instead of only returning it.
     */
    private boolean profileLockType;
    /**
     * Checked first on confirm: a child profile always returns the PIN without a server call,
     * whatever profileLockType says.
     */
    private boolean childProfile;

    private void readIntentExtras() {
        Intent intent = getIntent();
        profileLockType = intent.getBooleanExtra("profileLockType", false);
        childProfile = intent.getBooleanExtra("isChildProfile",false);
        profileId = intent.getStringExtra("PROFILE_ID");
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.profile_lock));
        loadingView = findViewById(R.id.lv_who_watch);
        rootLayout = findViewById(R.id.rootLyt);
        unselectedButton = findViewById(R.id.bt_confirm_unselected);
        selectedButton = findViewById(R.id.bt_confirm_selected);
        pinView = findViewById(R.id.profilePinView);
        pinView.setAnimationEnable(true);
        pinView.setPasswordHidden(true);

        // Skipped when the config has no family poster, so the background is left unchanged.
        if (SessionManager2.getInstance().getConfig().getProfileFamilyPoster() != null) {
            // The URL appends a formatted path to the image base URL; e.g. a poster value "p.jpg"
            // gives "/100/1125x2010/p.jpg".
            Glide.with(this)
                    .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/%s/%sx%s/%s", 100, 1125, 2010, SessionManager2.getInstance().getConfig().getProfileFamilyPoster()))
                    .into(new CustomTarget<Drawable>() {
                        // The loaded drawable becomes the root layout's background; clearing the
                        // load leaves the background as it is.
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            rootLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }

        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly four characters swap the greyed button for the active one; e.g. deleting
                // back to three hides the active button again.
                if (editable.length() == 4) {
                    unselectedButton.setVisibility(View.GONE);
                    selectedButton.setVisibility(View.VISIBLE);
                } else {
                    unselectedButton.setVisibility(View.VISIBLE);
                    selectedButton.setVisibility(View.GONE);
                }
            }
        });

        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against null text before reading the PIN.
                if(pinView.getText() == null) {
                    return;
                }
                String profilePin = pinView.getText().toString();
                // Both returning branches put the same "profilePin" extra with RESULT_OK, so the
                // caller gets the PIN either way; only the middle branch contacts the server.
                if(childProfile){
                    Intent intent = new Intent();
                    intent.putExtra("profilePin", profilePin);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (profileLockType) {
                    setPin(SessionManager2.getInstance().getUser().getUserID(), profilePin, profileId);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("profilePin", profilePin);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
        });
        // The loading view starts hidden and is shown only while setPin runs.
        hideProgress();
    }

    /**
     * The payload carries the user id and the PIN, while profileId is passed separately to the API
     * call.
     */
    private void setPin(String userId, String profilePin, String profileId) {
        loadingView.setVisibility(View.VISIBLE);
        SetPinPayload setPinPayload = new SetPinPayload();
        setPinPayload.setUserId(userId);
        setPinPayload.setPin(profilePin);

        AgwApi.setPin(setPinPayload, profileId, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void result) {
                // On success an analytics event is tracked, then the PIN and
                // profilePinSetSuccess=true are returned with RESULT_OK and the activity closes.
                loadingView.setVisibility(View.GONE);
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_pin_success), AnalyticsTracker.getInstance().getScreenName(), null, null);
                Intent intent = new Intent();
                intent.putExtra("profilePin", profilePin);
                intent.putExtra("profilePinSetSuccess", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponse) {
                // On failure the activity stays open with the server message shown; OK calls the
                // empty onOkClicked, so the user can correct the PIN and confirm again.
                loadingView.setVisibility(View.GONE);
                new ErrorDialog()
                        .setMessage(baseResponse.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> onOkClicked(view))
                        .showSheet(getSupportFragmentManager());
            }

            private static void onOkClicked(View v) {

            }
        });
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_profile_lock);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile_lock);
        readIntentExtras();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void hideProgress() { loadingView.setVisibility(View.GONE); }
}
