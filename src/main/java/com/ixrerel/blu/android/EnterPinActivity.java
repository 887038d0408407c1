/*
 * Asks for a profile's four-digit PIN and checks it with the AGW API, returning RESULT_OK with the
 * isSuccessProfilePin extra when the check passes. onCreate first reads the profile's ID, names,
 * image and index from the launching intent, because the header and every request depend on them.
 * It then wires the pin view, the confirm buttons and the forgot-PIN link. The two confirm buttons
 * act as one toggle: only the selected one has a click listener, and it is visible only while
 * exactly four characters are entered. An invalid-PIN reply switches the pin view into error
 * colors, tracked by pinErrorShown until the user taps the view to clear it.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.payload.VerifyPinPayload;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.PinView;

import app.api.AgwApi;
import app.base.BaseActivity;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import managers.SessionManager2;

public class EnterPinActivity  extends BaseActivity {

    /**
     * Overlay shown for the length of each network call and hidden again in every callback branch.
     */
    private LoadingView loadingView;
    private AppCompatTextView forgotPinText;
    private AppCompatTextView pinErrorText;
    private ConstraintLayout rootLayout;
    /**
     * Shown whenever the PIN is incomplete or rejected; it has no click listener, so pressing it
     * does nothing.
     */
    private Button unselectedConfirmButton;
    /**
     * The only button that submits; the text watcher shows it in place of the unselected one once
     * four characters are entered.
     */
    private Button selectedConfirmButton;
    private PinView pinView;

    private RelativeLayout memberLayout;
    private TextView memberShortNameText;
    private TextView memberFullNameText;
    private ImageView avatarImage;

    /**
     * True from showPinError until resetPinInput; while it is set, a tap on the pin view clears
     * the entry and the error styling.
     */
    private boolean pinErrorShown=false;
    /**
     * Index into the colors_adult array, used to tint the initials circle when there is no profile
     * image; it defaults to 0 and must be within that array's bounds.
     */
    private int profileIndex;
    private String fullName;
    private String shortName;
    private String profileImage;
    /**
     * Sent with both the PIN check and the forgot-PIN request.
     */
    private String profileId;

    /**
     * Undoes showPinError: clears the flag, hides the message, empties the entry and restores the
     * normal white line and background colors.
     */
    private void resetPinInput() {
        pinErrorShown=false;
        pinErrorText.setVisibility(View.INVISIBLE);
        pinView.setText(null);
        pinView.setLineColor(getResources().getColor(R.color.whiteColor));
        pinView.setTextColor(getResources().getColor(R.color.app_background));
        pinView.setItemBackgroundColor(getResources().getColor(R.color.whiteColor));
    }

    /**
     * Must run before the view setup in onCreate, which reads all five values; missing strings
     * stay null and are skipped there, and a missing index falls back to 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        profileId = intent.getStringExtra("PROFILE_ID");
        profileImage=intent.getStringExtra("PROFILE_IMAGE");
        fullName = intent.getStringExtra("FULL_NAME");
        shortName = intent.getStringExtra("SHORT_NAME");
        profileIndex = intent.getIntExtra("PROFILE_INDEX",0);
    }

    /**
     * Forgot-PIN request for profileId, started from the confirmation sheet's Send button; the
     * loading overlay covers the call.
     */
    private void requestPin() {

        loadingView.setVisibility(View.VISIBLE);
        AgwApi.removeDevice(profileId, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                loadingView.setVisibility(View.GONE);
                // On success, the sheet's OK button closes this screen without setting a result.
                new CustomBottomSheetDialogFragment().setTitle(App.getInstance().getLocalizedResources().getString(R.string.pin_send_success_title))
                        .setMessage(App.getInstance().getLocalizedResources().getString(R.string.pin_send_success_message))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::closeAndFinish)
                        .showSheet(getSupportFragmentManager());
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                loadingView.setVisibility(View.GONE);
                // An empty server message is replaced with the generic unexpected-error text;
                // Retry runs requestPin again with a new callback, and Cancel finishes the screen.
                new CustomBottomSheetDialogFragment().setMessage(TextUtils.isEmpty(response.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : response.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryRequest)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::cancelAndFinish)
                        .showSheet(getSupportFragmentManager());
            }

            private void retryRequest(View v) {
                requestPin();
            }

            private void cancelAndFinish(View v) {
                finish();
            }

            private void closeAndFinish(View v) {
                finish();
            }

        });

    }

    /**
     * Marks the entry as rejected: shows the message, forces the inactive confirm button back even
     * though four digits remain, and paints the pin view in the error colors.
     */
    private void showPinError() {
        pinErrorShown=true;
        pinErrorText.setVisibility(View.VISIBLE);
        unselectedConfirmButton.setVisibility(View.VISIBLE);
        selectedConfirmButton.setVisibility(View.GONE);
        pinView.setLineColor(getResources().getColor(R.color.pin_error_border));
        pinView.setTextColor(getResources().getColor(R.color.pin_error_border));
        pinView.setItemBackgroundColor(getResources().getColor(R.color.pin_error_bg));
    }

    /**
     * Sends the user ID and entered PIN in the payload, with profileId passed separately to the
     * call.
     */
    private void verifyPin(String userId, String pin, String profileId) {

        loadingView.setVisibility(View.VISIBLE);
        VerifyPinPayload payload = new VerifyPinPayload();
        payload.setUserId(userId);
        payload.setPin(pin);

        AgwApi.verifyPin(payload, profileId, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                loadingView.setVisibility(View.GONE);
                // The caller learns of the success through RESULT_OK and the isSuccessProfilePin
                // flag in the returned intent.
                Intent intent = new Intent();
                intent.putExtra("isSuccessProfilePin",true);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(BaseResponseAgw response) {
                loadingView.setVisibility(View.GONE);
                // Comparing from the literal side keeps a null error code out of the invalid-PIN
                // branch. Only that exact code gets the inline error; any other failure shows the
                // server message in a sheet whose OK button just closes it.
                if ("errors.invalidPinError".equals(response.getCode())) {
                    showPinError();
                } else {
                    new CustomBottomSheetDialogFragment().setMessage(response.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), EnterPinActivity::dismissErrorDialog)
                            .showSheet(getSupportFragmentManager());
                }

            }
        });
    }

    /**
     * Empty click handler, so the sheet's button only dismisses it.
     */
    private static void dismissErrorDialog(View v) {
        // No action needed.
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pin);
        readIntentExtras();

        // Colors for the initials circle, picked by profileIndex further down.
        String[] avatarColors =   getResources().getStringArray(R.array.colors_adult);
        loadingView= (LoadingView) findViewById(R.id.lv_who_watch);
        forgotPinText = (AppCompatTextView) findViewById(R.id.forgot_pin);
        pinErrorText= (AppCompatTextView) findViewById(R.id.pin_error);
        rootLayout= (ConstraintLayout) findViewById(R.id.rootLyt);
        unselectedConfirmButton=(Button) findViewById(R.id.bt_confirm_unselected);
        selectedConfirmButton=(Button) findViewById(R.id.bt_confirm_selected);
        pinView= (PinView) findViewById(R.id.profilePinView);
        pinView.setAnimationEnable(true);
        pinView.setPasswordHidden(true);

        memberLayout= (RelativeLayout) findViewById(R.id.memberLyt);
        memberShortNameText= (TextView) findViewById(R.id.member_short_name);
        memberFullNameText= (TextView) findViewById(R.id.member_full_name);
        avatarImage= (ImageView) findViewById(R.id.avatarImageView);

        // The poster background is loaded only when the config names one; otherwise the layout
        // keeps its own background.
        if (SessionManager2.getInstance().getConfig().getProfileFamilyPoster()!=null) {
            // Builds a path of the form /100/1125x2010/<poster>; for a poster value of family.jpg,
            // the request goes to the service image URL followed by /100/1125x2010/family.jpg.
            final String strPoster = String.format("/100/%sx%s/%s",
                    Integer.valueOf(1125),
                    Integer.valueOf(2010),
                    SessionManager2.getInstance().getConfig().getProfileFamilyPoster());
            String imagePoster = SessionManager2.getInstance().getConfig().getServiceImageUrl() + strPoster;
            Glide.with(this)
                    .load(imagePoster).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {}

                        @Override
                        public void onResourceReady(
                                @NonNull Drawable resource,
                                @Nullable Transition<? super Drawable> transition) {
                            // Applied to the root layout rather than to an ImageView, so the
                            // poster sits behind all other content.
                            rootLayout.setBackground(resource);
                        }
                    });
        }
        if (fullName!=null) {
            memberFullNameText.setText(fullName);
        }
        // With an image, the avatar replaces the short-name text; without one, the short name is
        // shown on a circle tinted by profileIndex.
        if (profileImage!=null) {
            memberShortNameText.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
            // Same path scheme as the poster, at 340x340, appended to the service image URL.
            String strPic= String.format("/100/%sx%s/%s",
                    Integer.valueOf(340),
                    Integer.valueOf(340),
                    profileImage);
            final String profileAvatarPath=SessionManager2.getInstance().getConfig().getServiceImageUrl() + strPic;
            Glide.with(this)
                    .asBitmap().load(profileAvatarPath).
                    circleCrop().
                    placeholder(R.drawable.circle_member_bg).
                    into(new com.bumptech.glide.request.target.BitmapImageViewTarget(avatarImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    // A null bitmap leaves the view as it is.
                    if (resource == null) {
                        return;
                    }

                    // Wraps the bitmap in a circular drawable before setting it, on top of the
                    // circleCrop already requested from Glide.
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    avatarImage.setImageDrawable(circularBitmapDrawable);
                }

            });

        } else {
            memberShortNameText.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);
            if (shortName!=null) {
                memberShortNameText.setText(shortName);
            }
            // Color.parseColor needs the chosen array entry to be a valid color string such as
            // #RRGGBB.
            ViewCompat.setBackgroundTintList(memberLayout, ColorStateList.valueOf(Color.parseColor(avatarColors[profileIndex])));

        }
        pinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while no error is shown are ignored, so a partial entry is not wiped.
                if (pinErrorShown) {
                    resetPinInput();
                }
            }
        });
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly four characters enable submission; any other length, including an empty
                // entry, leaves only the inactive button visible.
                if (s.length() == 4) {
                    unselectedConfirmButton.setVisibility(View.GONE);
                    selectedConfirmButton.setVisibility(View.VISIBLE);
                } else {
                    unselectedConfirmButton.setVisibility(View.VISIBLE);
                    selectedConfirmButton.setVisibility(View.GONE);
                }
            }
        });
        selectedConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the toString call below when the pin view has no text.
                if (pinView.getText()==null) {
                    return;
                }
                String enteredPin=pinView.getText().toString();
                // The PIN is checked for the signed-in user taken from the session, not for a user
                // from the intent.
                final String userID = SessionManager2.getInstance().getUser().getUserID();
                verifyPin(userID,enteredPin,profileId);
            }
        });
        forgotPinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only Send triggers requestPin, and Cancel just
                // closes the sheet.
                new CustomBottomSheetDialogFragment().setTitle(App.getInstance().getLocalizedResources().getString(R.string.pin_process_title))
                        .setMessage(App.getInstance().getLocalizedResources().getString(R.string.pin_process_message))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonSend),this::resendPin)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),this::cancelDialog)
                        .showSheet(getSupportFragmentManager());
            }
            private void cancelDialog(View v) {
                // No action needed.
            }
            private void resendPin(View v) {
                requestPin();
            }
        });

        // Starts with the loading overlay hidden until a request shows it.
        hideProgress();
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_profile_pin_enter);
    }

    @Override
    protected void hideProgress() {
        // Hides the same overlay that the request callbacks toggle.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }
}
