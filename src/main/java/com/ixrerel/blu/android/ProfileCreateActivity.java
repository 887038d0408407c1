package com.ixrerel.blu.android;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.ProfileType;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.payload.CreateProfilePayload;
import com.ixrerel.blu.android.retrofitagw.payload.ParentalControlPayload;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.UiHelper;
import com.ixrerel.blu.android.views.LoadingView;

import app.api.AgwApi;
import app.base.BaseActivity;
import managers.AnalyticsTracker;
import managers.SessionManager2;

/**
 * Adds a profile to the account, opened by WhoWatchActivity's "add profile" tile with the tile's
 * PROFILE_INDEX (which picks the member circle colour). It uses the edit-profile layout with only
 * the parts a new profile has: the name (letters only, at most 15) and, where the config allows
 * child profiles, the child switch. The avatar and PIN are set later from the edit screen.
 * POST profiles/create; on success it finishes with RESULT_OK, so the picker reloads.
 */
public class ProfileCreateActivity extends BaseActivity {

    private LoadingView loadingView;
    private TextInputEditText nameInput;
    private TextView nameErrorText;
    private SwitchCompat childControlSwitch;
    private Button createSelectedButton;
    private Button createUnselectedButton;
    private RelativeLayout memberLayout;
    private ImageView childIcon;

    private int profileIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.add_profile));

        loadingView = findViewById(R.id.lv_who_watch);
        nameInput = findViewById(R.id.etProfileName);
        nameErrorText = findViewById(R.id.input_error);
        childControlSwitch = findViewById(R.id.sw_child_control);
        createSelectedButton = findViewById(R.id.bt_change_selected);
        createUnselectedButton = findViewById(R.id.bt_change_unselected);
        memberLayout = findViewById(R.id.memberLyt);
        childIcon = findViewById(R.id.iv_member_child);

        profileIndex = getIntent().getIntExtra("PROFILE_INDEX", 0);

        // A new profile has no avatar, PIN, parental control or delete action yet.
        findViewById(R.id.avatarLyt).setVisibility(View.GONE);
        findViewById(R.id.member_short_name).setVisibility(View.GONE);
        findViewById(R.id.member_locked).setVisibility(View.GONE);
        findViewById(R.id.tv_profile_view).setVisibility(View.GONE);
        findViewById(R.id.accountOwnerLyt).setVisibility(View.GONE);
        findViewById(R.id.parentControlLyt).setVisibility(View.GONE);
        findViewById(R.id.create_profile_pin).setVisibility(View.GONE);
        findViewById(R.id.lyt_delete_profile).setVisibility(View.GONE);
        memberLayout.setVisibility(View.VISIBLE);
        if (!SessionManager2.getInstance().getConfig().isChildProfileAllowed()) {
            findViewById(R.id.childControlLyt).setVisibility(View.GONE);
        }

        showMemberCircle(false);
        childControlSwitch.setChecked(false);
        childControlSwitch.setOnCheckedChangeListener((button, checked) -> showMemberCircle(checked));

        nameInput.setFilters(new InputFilter[]{UiHelper.lettersOnlyFilter, new InputFilter.LengthFilter(15)});
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameErrorText.setVisibility(View.INVISIBLE);
                nameErrorText.setText(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean hasText = editable.toString().trim().length() > 0;
                createSelectedButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                createUnselectedButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
            }
        });
        createSelectedButton.setVisibility(View.GONE);
        createUnselectedButton.setVisibility(View.VISIBLE);
        createSelectedButton.setOnClickListener(this::onCreateClick);

        hideProgress();
    }

    /** The member circle in the colour of this tile, with the child icon for a child profile. */
    private void showMemberCircle(boolean child) {
        String[] colors = getResources().getStringArray(child ? R.array.colors_child : R.array.colors_adult);
        if (colors.length > 0) {
            ViewCompat.setBackgroundTintList(memberLayout,
                    ColorStateList.valueOf(Color.parseColor(colors[profileIndex % colors.length])));
        }
        childIcon.setVisibility(child ? View.VISIBLE : View.GONE);
        childIcon.setImageResource(profileIndex == 0 ? R.drawable.child_logo_colored : R.drawable.child_logo_white);
    }

    private void onCreateClick(View view) {
        App.getInstance().hideKeyboard(nameInput);
        String name = nameInput.getText() == null ? "" : nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            nameErrorText.setVisibility(View.VISIBLE);
            nameErrorText.setText(App.getInstance().getLocalizedResources().getString(R.string.enter_profile_name));
            return;
        }
        if (name.length() > 15) {
            nameErrorText.setVisibility(View.VISIBLE);
            nameErrorText.setText(App.getInstance().getLocalizedResources().getString(R.string.enter_profile_name_length_error));
            return;
        }
        boolean child = childControlSwitch.isChecked();
        createProfile(name, child ? ProfileType.KIDS.toString() : ProfileType.ADULT.toString());
    }

    private void createProfile(String name, String type) {
        loadingView.setVisibility(View.VISIBLE);

        CreateProfilePayload payload = new CreateProfilePayload();
        payload.setName(name);
        payload.setType(type);
        payload.setParentControl(new ParentalControlPayload(false));

        AgwApi.createProfile(payload, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                loadingView.setVisibility(View.GONE);
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_profile_update_success),
                        AnalyticsTracker.getInstance().getScreenName(), null, null);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                loadingView.setVisibility(View.GONE);
                new CustomBottomSheetDialogFragment()
                        .setMessage(error == null || error.getMessage() == null
                                ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)
                                : error.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> {
                        })
                        .showSheet(getSupportFragmentManager());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            hideProgress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenName() {
        return App.getInstance().getString(R.string.ga_screen_edit_profile);
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }
}
