/*
 * Runs sign-up: it collects name, email, password and contact consent, and then chains three
 * server calls. AgwApi.register is followed by AgwApi.login with the same email and password, and
 * then by AgwApi.switchProfile to the profile marked as account owner. That profile is stored as a
 * FamilyMember in SessionManager2, and the flow ends by opening PaymentActivity. Both buttons stay
 * unclickable from submit until an error path re-enables them. While typing the email, a
 * horizontal list of domain suggestions appears once the text has an '@' after at least one
 * character. A global-layout listener moves that list just above the soft keyboard when the
 * keyboard opens and hides it when the keyboard closes. The two contract texts get underline and
 * colour spans on regex matches, and tapping them opens a web dialog.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapter.DomainSuggestionAdapter;

import app.api.AgwApi;

import app.base.BaseActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.models.FamilyMember;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Profile;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.TextTrimUtils;
import com.ixrerel.blu.android.utils.UiHelper;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import managers.AnalyticsTracker;
import managers.SessionManager2;

import app.core.ContentCache;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import validation.Validate;
import validation.ValidationError;

//---------------------------------------------------------------------------------------------------------------------

public class RegisterActivity extends BaseActivity {

    /**
     * Holds this activity, and is used where a Context is needed inside listeners and anonymous
     * callbacks.
     */
    private RegisterActivity context;

    private MaterialToolbar toolbar;

    private LoadingView       loadingView;
    @Validate(ValidationError.FULL_NAME)
    private TextInputLayout   fullNameLayout;
    @Validate(ValidationError.EMAIL)
    TextInputLayout   emailLayout;

    @Validate(ValidationError.PASSWORD_NEW)
    TextInputLayout   passwordLayout;
    private TextView          membershipContractText;
    private TextView          contactContractText;
    private CheckBox          contactCheckBox;
    private Button            createAccountButton;
    private Button            loginAccountButton;
    private String            registerType;

    private ViewGroup rootView;
    /**
     * Last keyboard state seen by the layout listener, so the list is moved or hidden only when
     * the keyboard changes between open and closed, not on every layout pass.
     */
    boolean keyboardVisible = false;

    DynamicSpacingRecyclerView      domainSuggestionList;
    /**
     * Built in initViews and kept in step with the email text by the email TextWatcher, which
     * calls setDomain on each qualifying change.
     */
    DomainSuggestionAdapter domainAdapter;
//---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_register );

        context = this;

        readIntentExtras();
        initViews();
    }
//---------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        if ( item.getItemId() == android.R.id.home ) finish();

        return super.onOptionsItemSelected( item );
    }
//---------------------------------------------------------------------------------------------------------------------

    @Override
    protected String getScreenName() {

        return App.getInstance().getString( R.string.ga_screen_name_register );
    }
//---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void hideProgress() {

        loadingView.setVisibility( View.GONE );
    }

    private void onMembershipContractClick( final View view ) {

        // Both contract links take their URL from the session config, so the links change with the
        // config and not with the app build.
        showWebDialog( SessionManager2.getInstance().getConfig().getUyelikSozlesmeURL(), view );
    }
//---------------------------------------------------------------------------------------------------------------------

    private void onContactContractClick( final View view ) {

        showWebDialog( SessionManager2.getInstance().getConfig().getIletisimIzinleriURL(), view );
    }
//---------------------------------------------------------------------------------------------------------------------

    private static void onContactCheckedChanged( final CompoundButton buttonView, final boolean isChecked ) {

        // Toggling consent only closes the keyboard; the checkbox state is read later, in
        // onRegisterClick.
        App.getInstance().hideKeyboard( buttonView );
    }
//---------------------------------------------------------------------------------------------------------------------

    private void onRegisterClick( final View view ) {

        App.getInstance().hideKeyboard( fullNameLayout );

        if ( isHelperActive() ) {

            // Name and email are trimmed but the password is sent as typed, so leading or trailing
            // spaces stay part of it.
            final String        name     = fullNameLayout.getEditText().getText().toString().trim();
            final StringBuilder email    = TextTrimUtils.trim( new StringBuilder( emailLayout.getEditText().getText() ) );
            final StringBuilder password = new StringBuilder( passwordLayout.getEditText().getText() );
            registerAccount( name, email, password, contactCheckBox.isChecked() );
        }
    }
//---------------------------------------------------------------------------------------------------------------------

    private void onLoginClick( final View view ) {

        // The register screen is finished after LoginActivity starts, so back from login does not
        // return here.
        final Intent intent = new Intent( context, LoginActivity.class );
        startActivity( intent );
        finish();
    }
//---------------------------------------------------------------------------------------------------------------------

    private void onEmailFocusChange( View view, boolean hasFocus ) {

        if ( hasFocus ) {

            String textUntrim = emailLayout.getEditText().getText().toString().trim();
            // Needs an '@' after the first character. "a@" gives substring "@" and shows the list,
            // while "@x" gives "x" and hides it, because nothing comes before the '@'.
            if ( textUntrim.length() > 1 && textUntrim.substring( 1 ).contains( "@" ) ) {

                domainSuggestionList.setVisibility( View.VISIBLE );
            }
            else {

                domainSuggestionList.setVisibility( View.GONE );
            }
        }
        else {

            domainSuggestionList.setVisibility( View.GONE );
        }
    }

    private void registerAccount( final String name, final StringBuilder email, final StringBuilder password, final boolean contactAllowed ) {

        // Both buttons become unclickable so a second tap can't start a parallel registration.
        // enableButtons, or a null error, turns them back on.
        loadingView.setVisibility( View.VISIBLE );
        createAccountButton.setClickable( false );
        loginAccountButton.setClickable( false );

        AgwApi.register( name, email, password, contactAllowed, new BaseCallbackAgw<BaseResponseAgw>() {

            @Override public void onSuccess( final BaseResponseAgw responseAgw ) {

                Adjust.trackEvent( new AdjustEvent( App.getInstance().getString( R.string.adjustRegister ) ) );

                // The login reuses the same StringBuilders that were passed to register, so the
                // session is opened with exactly the credentials just registered.
                AgwApi.login( email, password, false, new BaseCallbackAgw<User>() {

                    @Override public void onSuccess( User userAgw )
                    {
                        ContentCache.getInstance().markHomeRequested();
                        App.getInstance().setTelnenixContactKey();
                        App.getInstance().setUserIdentity( userAgw.getUserID() );
                        // Uses the user ID returned by login for user identity, analytics and
                        // resumed downloads before the profile switch happens.
                        AnalyticsTracker.getInstance().trackEvent( App.getInstance().getString( R.string.action_registration_success ), getString( R.string.mail ), userAgw.getUserID(), null );

                        String userId = userAgw.getUserID();
                        App.getInstance().getPlatformConfig().resumeDownloads( userId );
                        SessionManager2.getInstance().setLastUserId( userId );

                        Profile profile = null;

                        if ( SessionManager2.getInstance().getUser() != null ) {

                            final List<Profile> familyProfiles = SessionManager2.getInstance().getUser().getProfiles();

                            if ( familyProfiles != null && !familyProfiles.isEmpty() )
                            {
                                // Every profile is checked, so if several are flagged as account
                                // owner the last one in the list is picked.
                                for ( final Profile profileIsAccountOwner : SessionManager2.getInstance().getUser().getProfiles() )
                                {
                                    if ( profileIsAccountOwner.isAccountOwner() )
                                    {
                                        profile = profileIsAccountOwner;
                                    }
                                }


                                if ( profile != null )
                                {
                                    AgwApi.switchProfile( profile.getId(), new BaseCallbackAgw<User>()
                                    {

                                        @Override
                                        public void onSuccess( final User user )
                                        {
                                            // The switched profile comes from the switchProfile
                                            // response, not from the owner profile chosen above.
                                            if ( user != null && user.getProfile() != null )
                                            {
                                                final Profile profile = user.getProfile();

                                                // The fourth argument is true only for a non-child
                                                // profile that has a PIN, the same value given to
                                                // setLocked below. For example, an adult profile
                                                // with a PIN gives true, and a child profile gives
                                                // false whatever its PIN state.
                                                final FamilyMember familyMember = new FamilyMember( profile.getId(),
                                                        profile.getName(),
                                                        profile.getShortName(),
                                                        profile.isChild() || !profile.hasPin() ? false : true, false, profile.isChild() );
                                                familyMember.setAccountOwner( profile.isAccountOwner() );
                                                // Child profiles are stored without an image.
                                                familyMember.setImage( profile.isChild() ? null : profile.getImage() );
                                                familyMember.setLocked( !profile.isChild() && profile.hasPin() );

                                                if ( profile.getParentalControl() != null )
                                                {
                                                    familyMember.setParentalControl( profile.getParentalControl().isActive() );
                                                }

                                                // The old profile is cleared before the new one is
                                                // set, and child mode follows the stored member.
                                                SessionManager2.getInstance().clearProfile();
                                                SessionManager2.getInstance().setProfile( familyMember );
                                                SessionManager2.getInstance().setChildMode( familyMember.isChild() );

                                                App.getInstance().setTelnenixProfileTag( familyMember.getId() );

                                                onRegistrationComplete();
                                            }
                                        }

                                        @Override
                                        public void onFailure( BaseResponseAgw error )
                                        {
                                            loadingView.setVisibility( View.GONE );
                                            new CustomBottomSheetDialogFragment()
                                                    .setMessage( error.getMessage() )
                                                    .setPositiveButton( App.getInstance().getLocalizedResources().getString( R.string.dialogButtonOK ), view -> enableButtons( view ) )
                                                    .showSheet( getSupportFragmentManager() );
                                        }

                                        private static void ignoreClick( View view )
                                        {
                                            //ignored
                                        }
                                    } );
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure( BaseResponseAgw error )
                    {
                        loadingView.setVisibility( View.GONE );

                        // A null error hides the loading view and unlocks both buttons without
                        // showing any sheet.
                        if ( error == null )
                        {
                            createAccountButton.setClickable( true );
                            loginAccountButton.setClickable( true );
                            return;
                        }
                        showRegisterError( error.getMessage() );
                    }
                } );
            }

            @Override public void onFailure( final BaseResponseAgw error ) {

                loadingView.setVisibility( View.GONE );


                // Same null-error handling as the login failure path: the buttons are unlocked
                // silently and no message is shown.
                if ( error == null )
                {
                    createAccountButton.setClickable( true );
                    loginAccountButton.setClickable( true );
                    return;
                }

                showRegisterError( error.getMessage() );
            }
        } );
    }
//---------------------------------------------------------------------------------------------------------------------

    private void enableButtons( final View view ) {

        createAccountButton.setClickable( true );
        loginAccountButton.setClickable( true );
    }
//---------------------------------------------------------------------------------------------------------------------

    private void showRegisterError( final String errorMessage ) {

        // Hides the loading view again, so this method can also be called from paths that did not
        // hide it first.
        loadingView.setVisibility( View.GONE );
        new CustomBottomSheetDialogFragment()
                .setMessage( TextUtils.isEmpty( errorMessage ) ? App.getInstance().getLocalizedResources().getString( R.string.errorUnexpected ) : errorMessage )
                .setPositiveButton( App.getInstance().getLocalizedResources().getString( R.string.dialogButtonOK ), this::enableButtons )
                .showSheet( getSupportFragmentManager() );

        // Every register or login failure with a non-null error is tracked under the same alert
        // action and password-failure label, whatever the message.
        AnalyticsTracker.getInstance().trackEvent( App.getInstance().getString( R.string.action_alert ), App.getInstance().getString( R.string.failed_due_to_password ), AnalyticsTracker.getInstance().getUserId(), null );
    }
//---------------------------------------------------------------------------------------------------------------------

    private void readIntentExtras() {

        final Intent intent = getIntent();
        // Defaults to "SVOD" when the extra is absent. A present extra is used as it is, even if
        // its value is null.
        registerType = intent.hasExtra( "extraRegisterType" ) ? intent.getStringExtra( "extraRegisterType" ) : "SVOD";
    }

    /**
     * Detects the soft keyboard from layout changes and places the suggestion list above it.
     */
    private void setupKeyboardListener() {

        final int   dropdownHeight = App.getInstance().dpToPx( App.getInstance().pxToDp( R.dimen.drawerItemHeight ) );
        final int   dropdownMargin = App.getInstance().dpToPx( App.getInstance().pxToDp( R.dimen.margin4 ) );

        rootView.getViewTreeObserver().addOnGlobalLayoutListener( () -> {

            Rect visibleRect = new Rect();
            rootView.getWindowVisibleDisplayFrame( visibleRect );

            int screenHeight = rootView.getRootView().getHeight();
            // The part of the root view's height below the visible frame, which is roughly the
            // keyboard height.
            int heightDiff = screenHeight - visibleRect.bottom;

            // The keyboard counts as open when it hides more than 15% of the height. For example,
            // with a root height of 2000 and a visible bottom of 1200, the difference of 800 is
            // above 300, so it is open.
            boolean isOpen = heightDiff > screenHeight * 0.15;

            if ( isOpen )
            {
                if ( !keyboardVisible )
                {
                    keyboardVisible = true;

                    // The cast needs the list's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) domainSuggestionList.getLayoutParams();
                    // Places the list's top one item height plus a margin above the visible
                    // bottom. With a bottom of 1200, a height of 96 and a margin of 8, topMargin
                    // becomes 1096.
                    layoutParams.topMargin = visibleRect.bottom - dropdownHeight - dropdownMargin;
                    domainSuggestionList.requestLayout();

                    // Applies the same rule as onEmailFocusChange, because the list can't show
                    // until the keyboard gives it a position.
                    if ( ( emailLayout.getEditText().isFocused() ) && emailLayout.getEditText().getText().toString().trim().length() > 1 && emailLayout.getEditText().getText().toString().trim().substring( 1 ).contains( "@" ) )
                    {
                        domainSuggestionList.setVisibility( View.VISIBLE );
                    }
                }
            }
            else if ( keyboardVisible ) {
                keyboardVisible = false;
                domainSuggestionList.setVisibility( View.GONE );
            }
        } );
    }

    /**
     * Sets RESULT_OK with the payment intent for any caller waiting on a result, and also starts
     * PaymentActivity with type_service 0. Finishing afterwards removes the register screen from
     * the back stack.
     */
    private void navigateToWebForward() {

        Intent intent = new Intent( context, PaymentActivity.class );
        intent.putExtra( "type_service", 0 );

        setResult( Activity.RESULT_OK, intent );
        startActivity( intent );

        finish();
    }
//---------------------------------------------------------------------------------------------------------------------

    private void onRegistrationComplete() {

        navigateToWebForward();
    }

    private void initViews() {

        // The root of the content view, which the keyboard listener uses to measure the visible
        // window frame.
        rootView = (ViewGroup) findViewById( android.R.id.content );

        toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        getSupportActionBar().setTitle( App.getInstance().getLocalizedResources().getString( R.string.toolbar_title_register ) );

        loadingView = findViewById( R.id.loading_view );
        emailLayout = findViewById( R.id.til_create_account_email );
        fullNameLayout = findViewById( R.id.til_create_account_name );
        passwordLayout = findViewById( R.id.til_create_account_pw );
        membershipContractText = findViewById( R.id.tv_create_account_membership_contract );
        contactContractText = findViewById( R.id.tv_create_account_contact_contract );
        contactCheckBox = findViewById( R.id.cb_create_account_contact_contract );
        createAccountButton = findViewById( R.id.bt_create_account );
        loginAccountButton = findViewById( R.id.bt_login_account );
        domainSuggestionList = findViewById( R.id.rv_register_domain_suggestion);

        domainSuggestionList.setLayoutManager( new LinearLayoutManager( context, LinearLayoutManager.HORIZONTAL, false ) );
        domainSuggestionList.setCustomItemDecoration( App.getInstance().dpToPx( App.getInstance().pxToDp( R.dimen.dividerSize ) ) );
        // Made with the email text at creation time, which is normally empty. Later text is passed
        // in through setDomain.
        domainAdapter = new DomainSuggestionAdapter( context, emailLayout.getEditText().getText().toString() );
        domainAdapter.setClickListener( this::onDomainSuggestionClick );
        domainSuggestionList.setAdapter( domainAdapter );

        membershipContractText.setClickable( true );
        contactContractText.setClickable( true );
        contactCheckBox.setChecked( false );
        createAccountButton.setText( SessionManager2.getInstance().getConfig().getRegisterNextText() );

        // Replaces any filters the name field had with the letters-only filter alone.
        fullNameLayout.getEditText().setFilters( new InputFilter[]{ UiHelper.lettersOnlyFilter } );
        emailLayout.getEditText().addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

                // Removes a second '@' typed at the end. For "ab@c@", the first '@' is at index 2
                // and the length 5 is greater than 3, so the '@' at index 4 is deleted. A single
                // "ab@" has length 3, which is not greater than 3, so it stays. The delete edits
                // the same text and so runs this watcher again.
                if ( s.toString().contains( "@" ) && ( s.length() > ( s.toString().indexOf( "@" ) + 1 ) && s.toString().endsWith( "@" ) ) )
                {
                    int atIndex = s.toString().lastIndexOf( "@" );
                    emailLayout.getEditText().getEditableText().delete( atIndex, atIndex + 1 );
                }

                // Shows suggestions only when something comes before the first '@'. For example,
                // "ab@" passes "ab@" to setDomain, while "@x" hides the list.
                if ( s.toString().contains( "@" ) && !s.toString().trim().substring( 0, s.toString().trim().indexOf( "@" ) ).isEmpty() )
                {
                    domainAdapter.setDomain( s.toString().trim() );
                    domainAdapter.notifyDataSetChanged();
                    domainSuggestionList.setVisibility( View.VISIBLE );
                }
                else
                {
                    domainSuggestionList.setVisibility( View.GONE );
                }
            }

            @Override
            public void afterTextChanged( Editable s ) {

            }
        } );
        emailLayout.getEditText().setOnFocusChangeListener( this::onEmailFocusChange );


        passwordLayout.getEditText().addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

            }

            @Override
            public void afterTextChanged( Editable s ) {

                // When text is first entered and no error is set, the format rule is shown in the
                // error slot in white text. It stays while typing and is cleared only when the
                // field becomes empty.
                if ( s.toString().length() >= 1 && TextUtils.isEmpty( passwordLayout.getError() ) ) {

                    passwordLayout.setErrorTextColor( ContextCompat.getColorStateList( context, R.color.whiteColor ) );
                    passwordLayout.setError( App.getInstance().getLocalizedResources().getString( R.string.password_validation_format_error ) );
                }
                else if ( s.toString().length() == 0 ) {

                    passwordLayout.setError( null );
                }
            }
        } );

        final int textColorId = R.color.gray_text_color;

        final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan( ContextCompat.getColor( context, textColorId ) );

        // The pattern and the text both come from localized resources, so which words become links
        // depends on the current language strings.
        final Pattern membershipContractPattern = Pattern.compile( App.getInstance().getLocalizedResources().getString( R.string.createAccountMembershipContractPattern ) );
        final Matcher membershipContractMatcher = membershipContractPattern.matcher( App.getInstance().getLocalizedResources().getString( R.string.createAccountMembershipContract ) );

        // This local builder has the same name as the field, so the field is reached through this.
        // below.
        final SpannableStringBuilder membershipContractText = new SpannableStringBuilder( App.getInstance().getLocalizedResources().getString( R.string.createAccountMembershipContract ) );
        final UnderlineSpan          membershipContractLink = new UnderlineSpan();

        // Each match of the pattern in the contract text gets the underline span and the gray
        // colour span.
        while ( membershipContractMatcher.find() ) {

            membershipContractText.setSpan( membershipContractLink, membershipContractMatcher.start(), membershipContractMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            membershipContractText.setSpan( foregroundColorSpan, membershipContractMatcher.start(), membershipContractMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }

        this.membershipContractText.setText( membershipContractText );

        final Pattern contactContractPattern = Pattern.compile( App.getInstance().getLocalizedResources().getString( R.string.createAccountContactContractPattern ) );
        final Matcher contactContractMatcher = contactContractPattern.matcher( App.getInstance().getLocalizedResources().getString( R.string.createAccountContactContract ) );

        // This local builder also has the same name as its field, so this.contactContractText is
        // used for the view.
        final SpannableStringBuilder contactContractText = new SpannableStringBuilder( App.getInstance().getLocalizedResources().getString( R.string.createAccountContactContract ) );
        final UnderlineSpan          contactContractLink = new UnderlineSpan();

        while ( contactContractMatcher.find() ) {

            contactContractText.setSpan( contactContractLink, contactContractMatcher.start(), contactContractMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            contactContractText.setSpan( foregroundColorSpan, contactContractMatcher.start(), contactContractMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }

        this.contactContractText.setText( contactContractText );

        this.membershipContractText.setOnClickListener( this::onMembershipContractClick );
        this.contactContractText.setOnClickListener( this::onContactContractClick );
        contactCheckBox.setOnCheckedChangeListener( RegisterActivity::onContactCheckedChanged );

        createAccountButton.setOnClickListener( this::onRegisterClick );
        loginAccountButton.setOnClickListener( this::onLoginClick );

        // Registered last, after the suggestion list and email field it uses have been set up.
        setupKeyboardListener();
    }

    private void onDomainSuggestionClick( int index )
    {
        // Replaces the whole email text with the formatted suggestion, which runs the email
        // TextWatcher again.
        emailLayout.getEditText().setText(domainAdapter.formatSuggestion( index ));
        // Moves the cursor to the end so the user can keep typing after the filled-in domain.
        emailLayout.getEditText().setSelection(emailLayout.getEditText().getText().toString().length());

        // Records the chosen suggestion and the domain text the adapter holds at that moment.
        AnalyticsTracker.getInstance().trackEvent( App.getInstance().getString( R.string.action_register_domain_suggestion ), domainAdapter.getSuggestions().get( index ), domainAdapter.getDomain(), null );
    }

//---------------------------------------------------------------------------------------------------------------------

}
