/*
 * Lets the user edit one existing profile: its name, child status, parental control, PIN lock and
 * avatar. onCreate copies the profile's current values from the launching Intent's extras into
 * fields, draws either the avatar image or a tinted badge, and wires listeners. Those listeners
 * and onActivityResult then change the same fields and views as the user edits. The save button
 * validates the name and passes the fields to updateProfile, while the delete row and the PIN
 * flows call other AgwApi endpoints. A successful save or delete finishes with RESULT_OK, and back
 * or toolbar-up also return RESULT_OK once a PIN was set on this screen.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.ProfileType;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.payload.ParentalControlPayload;
import com.ixrerel.blu.android.retrofitagw.payload.UpdateProfilePayload;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.UiHelper;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import app.api.AgwApi;
import app.base.BaseActivity;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.CustomTarget;

import managers.AnalyticsTracker;
import managers.SessionManager2;

/**
 * State lives in instance fields shared by onCreate's anonymous listeners, the AgwApi callbacks
 * and onActivityResult, so each of them reads whatever the others last wrote.
 */
public class ProfileEditActivity extends BaseActivity {
    private LoadingView loadingView;
    private MaterialToolbar toolbar;
    private TextInputEditText nameInput;
    private AppCompatTextView nameErrorText;
    private SwitchCompat childControlSwitch, parentalControlSwitch;
    private Button changeUnselectedButton, changeSelectedButton;
    private LinearLayout deleteProfileLayout;
    private AppCompatTextView pinLabel, profileViewText;
    private LinearLayout parentControlLayout, childControlLayout, accountOwnerLayout;
    private RelativeLayout memberLayout, avatarLayout;
    private ImageView avatarImage, memberLockedIcon, avatarLockedIcon, childIcon;
    private TextView shortNameText;
    private ConstraintLayout rootLayout;

    /**
     * Profile values copied from the Intent extras. profileImage is an image name appended to the
     * service image URL; null means the badge with initials or the child icon is shown instead of
     * an avatar.
     */
    private String profileId, fullName, shortName, profileImage;
    /**
     * child and locked follow the user's edits, while childOwnerFlag keeps the IS_CHILD value the
     * screen opened with, so the PIN label and the lock screen see the original type even after
     * the child switch is toggled.
     */
    private boolean locked, child, childOwnerFlag, accountOwner, parentalControl;
    /**
     * PIN returned by the lock-creation screen. It stays null until one is created, is cleared
     * when a child-opened profile's lock is dropped, and is sent on save only for non-child
     * profiles.
     */
    private String profilePin = null;
    /**
     * From PROFILE_INDEX; picks the badge colour from colors_child or colors_adult and, for
     * children, the coloured icon at index 0 or the white icon at any other index.
     */
    private int profileIndex;

    /**
     * Set from the lock-creation result; it makes back and toolbar-up return RESULT_OK even though
     * no profile update was sent.
     */
    private boolean pinSetSuccess = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from App's localized resources, like the label and dialog texts on this
        // screen.
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.edit_profile));

        loadingView = findViewById(R.id.lv_who_watch);
        nameInput = findViewById(R.id.etProfileName);
        childControlSwitch = findViewById(R.id.sw_child_control);
        parentalControlSwitch = findViewById(R.id.sw_parental_control);
        changeUnselectedButton = findViewById(R.id.bt_change_unselected);
        changeSelectedButton = findViewById(R.id.bt_change_selected);
        deleteProfileLayout = findViewById(R.id.lyt_delete_profile);
        pinLabel = findViewById(R.id.create_profile_pin);
        profileViewText = findViewById(R.id.tv_profile_view);
        parentControlLayout = findViewById(R.id.parentControlLyt);
        childControlLayout = findViewById(R.id.childControlLyt);
        accountOwnerLayout = findViewById(R.id.accountOwnerLyt);

        memberLayout = findViewById(R.id.memberLyt);
        avatarLayout = findViewById(R.id.avatarLyt);
        avatarImage = findViewById(R.id.avatarImageView);
        memberLockedIcon = findViewById(R.id.member_locked);
        avatarLockedIcon = findViewById(R.id.avatar_member_locked);
        childIcon = findViewById(R.id.iv_member_child);
        shortNameText = findViewById(R.id.member_short_name);
        nameErrorText = findViewById(R.id.input_error);
        rootLayout = findViewById(R.id.rootLyt);

        // Only when a family poster is configured is the background loaded, from the configured
        // service base URL plus a size path segment and the poster name; otherwise the layout's
        // own background stays.
        if (SessionManager2.getInstance().getConfig().getProfileFamilyPoster() != null) {
            Glide.with(this)
                    .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", 1125, 2010, SessionManager2.getInstance().getConfig().getProfileFamilyPoster()))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                            rootLayout.setBackground(resource);
                        }
                    });
        }

        // Both arrays are read once and captured as finals by the child-switch listener, which
        // re-tints the badge each time the profile type changes.
        final String[] colorsChild = getResources().getStringArray(R.array.colors_child);
        final String[] colorsAdult = getResources().getStringArray(R.array.colors_adult);

        // With no extras every field keeps its default (null strings, false flags, index 0), so
        // the screen opens with an empty name, the badge showing the child icon and the first
        // adult colour.
        Bundle b = getIntent().getExtras();

        if (b != null) {
            profileId = b.getString("PROFILE_ID");
            fullName = b.getString("FULL_NAME");
            shortName = b.getString("SHORT_NAME");
            locked = b.getBoolean("IS_LOCKED");
            child = b.getBoolean("IS_CHILD");
            childOwnerFlag = b.getBoolean("IS_CHILD");
            accountOwner = b.getBoolean("IS_ACCOUNT_OWNER");
            parentalControl = b.getBoolean("IS_PARENTAL_CONTROL");
            profileIndex = b.getInt("PROFILE_INDEX");
            profileImage = b.getString("PROFILE_IMAGE");
        }

        // A known name shows the selected (clickable) save button at once; otherwise the
        // TextWatcher swaps the buttons as text appears.
        if (fullName != null) {
            nameInput.setText(fullName);
            changeSelectedButton.setVisibility(View.VISIBLE);
            changeUnselectedButton.setVisibility(View.GONE);
        }

        // Avatar profiles show the image with its own lock icon; the badge's memberLockedIcon is
        // set separately by updatePinLabel.
        if (profileImage != null) {
            memberLayout.setVisibility(View.GONE);
            avatarLayout.setVisibility(View.VISIBLE);

            if (locked) {
                avatarLockedIcon.setVisibility(View.VISIBLE);
            } else {
                avatarLockedIcon.setVisibility(View.GONE);
            }

            // circleCrop crops the bitmap in Glide, and setResource wraps it in a circular
            // RoundedBitmapDrawable as well before showing it; the placeholder shows until loading
            // ends.
            Glide.with(this)
                    .asBitmap()
                    .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() +
                            String.format("/100/%sx%s/%s", 340, 340,
                                    profileImage))
                    .circleCrop()
                    .placeholder(R.drawable.circle_member_bg)
                    .into(new BitmapImageViewTarget(avatarImage) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            // A null bitmap returns early, so the placeholder or previous image
                            // stays and the drawable factory is never given null.
                            if (bitmap == null) {
                                return;
                            }
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                            circularBitmapDrawable.setCircular(true);
                            avatarImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            memberLayout.setVisibility(View.VISIBLE);
            avatarLayout.setVisibility(View.GONE);

            // Initials appear only for adult profiles that have a short name; a child or a missing
            // short name shows the child icon instead.
            if (shortName != null && !child) {
                shortNameText.setVisibility(View.VISIBLE);
                shortNameText.setText(shortName);
            } else {
                shortNameText.setVisibility(View.GONE);
                childIcon.setVisibility(View.VISIBLE);
            }

            if (child) {
                if (profileIndex == 0) {
                    childIcon.setImageResource(R.drawable.child_logo_colored);
                } else {
                    childIcon.setImageResource(R.drawable.child_logo_white);
                }
                // profileIndex must lie inside the colour array and the entry must be a colour
                // string Color.parseColor accepts, or this line throws.
                ViewCompat.setBackgroundTintList(memberLayout, ColorStateList.valueOf(Color.parseColor(colorsChild[profileIndex])));
            } else {
                ViewCompat.setBackgroundTintList(memberLayout, ColorStateList.valueOf(Color.parseColor(colorsAdult[profileIndex])));
            }
        }

        // Child profiles hide parental control, the PIN label and the avatar link. INVISIBLE keeps
        // the avatar link's space in the layout, unlike GONE.
        if (child) {
            parentControlLayout.setVisibility(View.GONE);
            childControlSwitch.setChecked(true);
            pinLabel.setVisibility(View.GONE);
            profileViewText.setVisibility(View.INVISIBLE);
        } else {
            parentControlLayout.setVisibility(View.VISIBLE);
            childControlSwitch.setChecked(false);
            pinLabel.setVisibility(View.VISIBLE);
            profileViewText.setVisibility(View.VISIBLE);
        }

        // Runs after the child branch so a config that disallows child profiles hides the child
        // and parental rows even when that branch made parental control visible.
        if (!SessionManager2.getInstance().getConfig().isChildProfileAllowed()) {
            childControlLayout.setVisibility(View.GONE);
            parentControlLayout.setVisibility(View.GONE);
        }

        if (parentalControl) {
            parentalControlSwitch.setChecked(true);
        } else {
            parentalControlSwitch.setChecked(false);
        }

        // Account owners cannot be deleted or switched to child here. Hiding the child row also
        // overrides the earlier steps, and the non-owner branch never re-shows a row the config
        // check hid.
        if (accountOwner) {
            accountOwnerLayout.setVisibility(View.VISIBLE);
            deleteProfileLayout.setVisibility(View.GONE);
            childControlLayout.setVisibility(View.GONE);
        } else {
            accountOwnerLayout.setVisibility(View.GONE);
            deleteProfileLayout.setVisibility(View.VISIBLE);
        }

        // Sets the PIN label text and the badge lock icon from the lock state the screen opened
        // with.
        updatePinLabel(locked);

        // Deletion goes through a confirmation sheet; only the positive button reaches
        // deleteProfile, and the negative handler does nothing else.
        deleteProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomBottomSheetDialogFragment().setMessage(App.getInstance().getLocalizedResources()
                        .getString(R.string.profile_delete_warning_text))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string
                                .myDownloadDelete),
                                view -> onDeleteConfirmed(view))
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                                view -> onDeleteCancelled(view))
                        .showSheet(getSupportFragmentManager());
            }

            private void onDeleteConfirmed(View view) {
                deleteProfile(profileId);
            }

            private static void onDeleteCancelled(View view) {
            }
        });

        // Re-renders the badge right away using the same branches as onCreate, so the preview
        // matches the type that will be saved.
        childControlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // A child always shows the tinted badge with the child icon and no lock icon,
                    // even when an avatar was chosen; profileImage and profilePin stay set, but
                    // the save step drops them for children.
                    child = true;
                    parentControlLayout.setVisibility(View.GONE);
                    pinLabel.setVisibility(View.GONE);
                    profileViewText.setVisibility(View.INVISIBLE);

                    memberLayout.setVisibility(View.VISIBLE);
                    avatarLayout.setVisibility(View.GONE);
                    shortNameText.setVisibility(View.GONE);
                    childIcon.setVisibility(View.VISIBLE);

                    if (profileIndex == 0) {
                        childIcon.setImageResource(R.drawable.child_logo_colored);
                    } else {
                        childIcon.setImageResource(R.drawable.child_logo_white);
                    }

                    ViewCompat.setBackgroundTintList(memberLayout, ColorStateList.valueOf(Color.parseColor(colorsChild[profileIndex])));
                    memberLockedIcon.setVisibility(View.GONE);
                } else {
                    // Turning child off restores the avatar when one is set, or the adult badge
                    // with initials otherwise, and shows the lock icons according to locked.
                    child = false;
                    parentControlLayout.setVisibility(View.VISIBLE);
                    pinLabel.setVisibility(View.VISIBLE);
                    profileViewText.setVisibility(View.VISIBLE);
                    childIcon.setVisibility(View.GONE);

                    if (profileImage != null) {
                        memberLayout.setVisibility(View.GONE);
                        avatarLayout.setVisibility(View.VISIBLE);

                        if (locked) {
                            avatarLockedIcon.setVisibility(View.VISIBLE);
                        } else {
                            avatarLockedIcon.setVisibility(View.GONE);
                        }
                    } else {
                        memberLayout.setVisibility(View.VISIBLE);
                        avatarLayout.setVisibility(View.GONE);

                        // Unlike onCreate, a null short name here leaves shortNameText at its
                        // previous visibility, which the checked branch had set to GONE.
                        if (shortName != null) {
                            shortNameText.setVisibility(View.VISIBLE);
                            shortNameText.setText(shortName);
                        }

                        ViewCompat.setBackgroundTintList(memberLayout, ColorStateList.valueOf(Color.parseColor(colorsAdult[profileIndex])));
                    }

                    // The badge lock icon follows locked whether or not the badge is the layout
                    // being shown.
                    if (locked) {
                        memberLockedIcon.setVisibility(View.VISIBLE);
                    } else {
                        memberLockedIcon.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Only records the choice; it reaches the server on save, and only for non-child profiles.
        parentalControlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    parentalControl = true;
                } else {
                    parentalControl = false;
                }
            }
        });

        // Three paths. An unlocked profile opens the lock-creation screen. A locked profile opened
        // as a child drops its lock locally with no network call. Any other locked profile gets
        // the send-PIN sheet.
        pinLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locked) {
                    if (childOwnerFlag) {
                        // Clearing the lock changes only local state and the label; the server
                        // sees it on save, where the PIN sent is null.
                        profilePin = null;

                        locked = false;
                        updatePinLabel(false);

                        if (profileImage != null) {
                            avatarLockedIcon.setVisibility(View.GONE);
                        }
                    } else {
                        showPinDialog();
                    }
                } else {
                    // The lock screen gets the profile id and the original child status; its
                    // result sets profilePin and locked in onActivityResult.
                    Intent i = new Intent(ProfileEditActivity.this, CreateProfileLockActivity.class);
                    i.putExtra("profileLockType", true);
                    i.putExtra("PROFILE_ID", profileId);
                    i.putExtra("isChildProfile", childOwnerFlag);
                    startActivityForResult(i, 226);
                }
            }
        });

        profileViewText.setText(App.getInstance().getLocalizedResources().getString(R.string.profile_view));
        // OR-ing UNDERLINE_TEXT_FLAG into the current paint flags adds the underline while keeping
        // every flag already set.
        profileViewText.setPaintFlags(profileViewText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        profileViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen avatar name comes back in the avatarLink extra and replaces
                // profileImage.
                Intent i = new Intent(ProfileEditActivity.this, ChooseProfileActivity.class);
                startActivityForResult(i, 225);
            }
        });

        // Input is limited by UiHelper.lettersOnlyFilter and a 15-character LengthFilter, both
        // applied as the user types or pastes; validateName still checks for empty text on save.
        nameInput.setFilters(new InputFilter[]{UiHelper.lettersOnlyFilter, new InputFilter.LengthFilter(15)});
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears an error left by a previous validateName call.
                nameErrorText.setVisibility(View.INVISIBLE);
                nameErrorText.setText(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The selected button, the one with a click listener, shows only while there is
                // text; changeUnselectedButton gets no listener here, so an empty field cannot
                // reach the save path.
                if (editable.length() > 0) {
                    changeSelectedButton.setVisibility(View.VISIBLE);
                    changeUnselectedButton.setVisibility(View.GONE);
                } else {
                    changeSelectedButton.setVisibility(View.GONE);
                    changeUnselectedButton.setVisibility(View.VISIBLE);
                }
            }
        });

        changeSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().hideKeyboard(nameInput);
                // Stops with the error text already shown by validateName when the name is
                // rejected.
                if (!validateName()) {
                    return;
                }

                if (nameInput.getText() == null)
                    return;

                String profileFullName = nameInput.getText().toString().trim();
                // Child profiles are saved as KIDS with no image, no PIN and parental control
                // false. For example, child=false and parentalControl=true save ADULT, the current
                // avatar and PIN, and true.
                String profileType = (child == true) ? ProfileType.KIDS.toString() : ProfileType.ADULT.toString();
                String profileImageId = (child) ? null : profileImage;
                String profilePinData = (child) ? null : profilePin;
                boolean profileParentalData = (!child && parentalControl) ? true : false;
                updateProfile(profileId, profileFullName, profileType, profileImageId, profilePinData, profileParentalData);
            }
        });

        hideProgress();
    }

    /**
     * Shows the loading view, then calls AgwApi.cancelSubscription with the profile id. On success
     * it starts a token refresh that excludes the profile and finishes with RESULT_OK; on failure
     * it hides the loading view and shows the server's message.
     */
    private void deleteProfile(String profileId) {
        loadingView.setVisibility(View.VISIBLE);

        AgwApi.cancelSubscription(profileId, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                ProfileEditActivity.this.loadingView.setVisibility(View.GONE);

                // Both refresh callbacks are empty, and setResult and finish run right after the
                // request starts, without waiting for it to complete.
                AgwApi.refreshTokenExcludingProfile(true, new BaseCallbackAgw<User>() {
                    @Override
                    public void onSuccess(User response) {
                    }

                    @Override
                    public void onFailure(BaseResponseAgw error) {
                    }
                });

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponse) {
                ProfileEditActivity.this.loadingView.setVisibility(View.GONE);

                new CustomBottomSheetDialogFragment().setMessage(baseResponse.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
                                view -> onErrorDismissed(view))
                        .showSheet(getSupportFragmentManager());
            }

            private static void onErrorDismissed(View view) {
            }
        });
    }

    /**
     * Returns true at once when the trimmed text equals the original name, before any other check.
     * Otherwise it rejects empty text or text longer than 15 characters with a localized error,
     * and clears the error when valid. Example: fullName "Ann" and input " Ann " trim to "Ann" and
     * pass at once, while "   " trims to empty and shows enter_profile_name.
     */
    private boolean validateName() {
        if (nameInput.getText().toString().trim().length() > 0 &&
                nameInput.getText().toString().trim().equals(fullName)) {
            return true;
        } else if (nameInput.getText().toString().trim().isEmpty()) {
            nameErrorText.setVisibility(View.VISIBLE);
            nameErrorText.setText(App.getInstance().getLocalizedResources().getString(R.string.enter_profile_name));

            return false;
        } else if (nameInput.getText().toString().trim().length() > 15) {
            nameErrorText.setVisibility(View.VISIBLE);
            nameErrorText.setText(App.getInstance().getLocalizedResources().getString(R.string.enter_profile_name_length_error));

            return false;
        } else {
            nameErrorText.setVisibility(View.INVISIBLE);
            nameErrorText.setText(null);

            return true;
        }
    }

    /**
     * Reached only from the send-PIN sheet for a locked profile not opened as a child. It calls
     * AgwApi.removeDevice with the profile id, shows a success sheet or the server's error, and
     * leaves locked and profilePin unchanged.
     */
    private void sendPin() {
        loadingView.setVisibility(View.VISIBLE);

        AgwApi.removeDevice(profileId, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                ProfileEditActivity.this.loadingView.setVisibility(View.GONE);
                new CustomBottomSheetDialogFragment().setTitle(App.getInstance().getLocalizedResources().getString(R.string.pin_send_success_title))
                        .setMessage(App.getInstance().getLocalizedResources().getString(R.string.pin_send_success_message))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
                                view -> onSuccessDismissed(view))
                        .showSheet(getSupportFragmentManager());
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponse) {
                ProfileEditActivity.this.loadingView.setVisibility(View.GONE);

                new CustomBottomSheetDialogFragment().setMessage(baseResponse.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
                                view -> onErrorDismissed(view))
                        .showSheet(getSupportFragmentManager());
            }

            private static void onErrorDismissed(View view) {
            }

            private static void onSuccessDismissed(View view) {
            }
        });
    }

    /**
     * Asks before any request is made; only Send continues to sendPin, and Cancel's handler does
     * nothing else.
     */
    private void showPinDialog() {
        new CustomBottomSheetDialogFragment().setTitle(App.getInstance().getLocalizedResources().getString(R.string.pin_process_title))
                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.pin_process_message))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonSend),
                        view -> onPinSendClick(view))
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                        view -> onPinCancelClick(view))
                .showSheet(getSupportFragmentManager());
    }

    private void onPinSendClick(View view) {
        sendPin();
    }

    private static void onPinCancelClick(View view) {
    }

    /**
     * Maps lock state to the label text and the badge lock icon; callers set the avatar lock icon
     * themselves because it also depends on profileImage.
     */
    private void updatePinLabel(boolean isLocked) {
        if (isLocked) {
            pinLabel.setText(App.getInstance().getLocalizedResources().getString(R.string.drop_update_profile_pin));
            memberLockedIcon.setVisibility(View.VISIBLE);
        } else {
            pinLabel.setText(App.getInstance().getLocalizedResources().getString(R.string.create_profile_pin));
            memberLockedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * defaultZoning becomes the ParentalControlPayload flag, and a null image or PIN is set on the
     * payload as given. Success logs an analytics event, then finishes with RESULT_OK; failure
     * shows the server's message and keeps the screen open for another try.
     */
    private void updateProfile(String profileId, String name, String type, String image, String pin, boolean defaultZoning) {
        loadingView.setVisibility(View.VISIBLE);

        UpdateProfilePayload updateProfilePayload = new UpdateProfilePayload();
        updateProfilePayload.setName(name);
        updateProfilePayload.setType(type);
        updateProfilePayload.setImage(image);
        updateProfilePayload.setPin(pin);
        updateProfilePayload.setParentControl(new ParentalControlPayload(defaultZoning));

        AgwApi.updateProfile(updateProfilePayload, profileId, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                ProfileEditActivity.this.loadingView.setVisibility(View.GONE);

                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_profile_update_success),
                        AnalyticsTracker.getInstance().getScreenName(), null, null);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponse) {
                ProfileEditActivity.this.loadingView.setVisibility(View.GONE);

                new CustomBottomSheetDialogFragment().setMessage(baseResponse.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
                                view -> onErrorDismissed(view))
                        .showSheet(getSupportFragmentManager());
            }

            private static void onErrorDismissed(View view) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 225: avatar chosen, 226: profile PIN created
        if (requestCode == 225 && resultCode == RESULT_OK) {
            // A null avatarLink sets profileImage to null but skips the block below, so the avatar
            // that was on screen stays shown.
            profileImage = intent.getStringExtra("avatarLink");

            if (profileImage != null) {
                memberLayout.setVisibility(View.GONE);
                avatarLayout.setVisibility(View.VISIBLE);

                if (locked) {
                    avatarLockedIcon.setVisibility(View.VISIBLE);
                } else {
                    avatarLockedIcon.setVisibility(View.GONE);
                }

                // Builds the same URL and circular display as onCreate, but without a placeholder
                // and without the null-bitmap check.
                Glide.with(this)
                        .asBitmap()
                        .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() +
                                String.format("/100/%sx%s/%s", 340, 340,
                                        profileImage))
                        .circleCrop()
                        .into(new BitmapImageViewTarget(avatarImage) {
                            @Override
                            protected void setResource(Bitmap bitmap) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                circularBitmapDrawable.setCircular(true);
                                avatarImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        } else if (requestCode == 226 && resultCode == RESULT_OK) {
            // The new PIN is held locally and sent on the next save, and pinSetSuccess makes
            // leaving without saving still report RESULT_OK.
            profilePin = intent.getStringExtra("profilePin");
            pinSetSuccess = intent.getBooleanExtra("profilePinSetSuccess", false);

            locked = true;
            updatePinLabel(locked);

            // Only the avatar lock icon depends on profileImage here; updatePinLabel has already
            // shown the badge lock icon.
            if (profileImage != null) {
                avatarLockedIcon.setVisibility(View.VISIBLE);
            } else {
                avatarLockedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A PIN set on this screen is reported to the caller even when the user backs out without
        // saving the profile.
        if (pinSetSuccess)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_edit_profile);
    }

    @Override
    protected void hideProgress() {
        // Called at the end of onCreate so the screen starts with the loading view hidden until a
        // request shows it.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar up mirrors back: RESULT_OK if a PIN was set, then finish. The call still falls
        // through to the superclass's handling.
        if (item.getItemId() == android.R.id.home) {
            if (pinSetSuccess)
                setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
