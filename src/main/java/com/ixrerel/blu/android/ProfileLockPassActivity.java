/*
 * Unlocks a protected profile by checking the account password, and sends a password-reset mail
 * from the same screen. onCreate wires the views: the confirm button becomes usable once the field
 * holds non-blank text, and its click sends the typed password to verifyProfilePassword. On
 * success the activity returns RESULT_OK with a flag and closes. The "new pass" text starts
 * onForgotPasswordClick, which either calls sendPasswordReset at once or runs an Arkose challenge
 * first. The loading view is shown before each request and hidden in its callbacks, and while it
 * is shown the back button only hides it.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.AgwApi;

import app.base.BaseActivity;

import arkose.ArkoseChallenge;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.CaptchaChoice;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import managers.SessionManager2;

import app.core.ArkoseVisibleHolder;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class ProfileLockPassActivity extends BaseActivity
{
    private ConstraintLayout rootLayout;

    private MaterialToolbar toolbar;
    private LoadingView enlv_whoWatch;
    private Button bt_confirm_unselected;
    private Button bt_confirm_selected;
    private TextInputEditText etPassword;

    private AppCompatTextView newPassTextView;

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

    }

    @Override
    public void onBackPressed()
    {
        // Back while loading only hides the loading view, so a second press is needed to leave the
        // screen.
        if ( enlv_whoWatch != null && enlv_whoWatch.getVisibility() == View.VISIBLE ) hideProgress();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_lock_profile_pass );
        toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        getSupportActionBar().setTitle( App.getInstance().getLocalizedResources().getString( R.string.enter_account_pass ) );

        enlv_whoWatch = ( LoadingView ) findViewById( R.id.lv_who_watch );
        rootLayout = ( ConstraintLayout ) findViewById( R.id.rootLyt );

        etPassword = findViewById( R.id.etPassword );
        newPassTextView = findViewById( R.id.new_pass );
        bt_confirm_unselected = ( Button ) findViewById( R.id.bt_confirm_unselected );
        bt_confirm_selected = ( Button ) findViewById( R.id.bt_confirm_selected );

        // The background poster is optional; with no poster configured, the layout keeps its own
        // background.
        if ( SessionManager2.getInstance().getConfig().getProfileFamilyPoster() != null )
        {
            // The size segment is fixed, so a poster value of "p.jpg" gives serviceImageUrl +
            // "/100/1125x2010/p.jpg".
            String posterUrl = SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format( "/100/%sx%s/%s", 1125, 2010, SessionManager2.getInstance().getConfig().getProfileFamilyPoster() );
            // A CustomTarget is used so the loaded image becomes the root layout's background
            // rather than the content of an ImageView.
            Glide.with( this ).load( posterUrl ).into( new CustomTarget<Drawable>()
            {
                @Override public void onLoadCleared( @Nullable Drawable placeholder )
                {

                }

                @Override public void onResourceReady( @NonNull Drawable resource, @Nullable Transition<? super Drawable> transition )
                {
                    rootLayout.setBackground( resource );
                }
            } );
        }

        etPassword.addTextChangedListener( new TextWatcher()
        {
            @Override public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 )
            {

            }

            @Override public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 )
            {

            }

            @Override public void afterTextChanged( Editable editable )
            {

                // Whitespace-only input such as "   " fails the trim check and keeps the
                // unselected button. Only bt_confirm_selected gets a click listener in this class,
                // so blank text can't be sent from here.
                if ( editable.length() > 0 && !etPassword.getText().toString().trim().isEmpty() )
                {
                    bt_confirm_unselected.setVisibility( View.GONE );
                    bt_confirm_selected.setVisibility( View.VISIBLE );
                }
                else
                {
                    bt_confirm_unselected.setVisibility( View.VISIBLE );
                    bt_confirm_selected.setVisibility( View.GONE );
                }
            }
        } );

        bt_confirm_selected.setOnClickListener( new View.OnClickListener()
        {
            @Override public void onClick( View view )
            {

                // getText() on the field can return null, and in that case the click does nothing.
                String password = null;
                if ( etPassword.getText() != null )
                {
                    password = etPassword.getText().toString();
                }

                if ( password == null )
                {
                    return;
                }

                verifyProfilePassword( password );
            }
        } );

        newPassTextView.setOnClickListener( view -> onForgotPasswordClick( view ) );

        // Starts the screen with the loading view hidden, whatever state the layout declares for
        // it.
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Toolbar up finishes the activity, and the item is still passed to super.
        if ( item.getItemId() == android.R.id.home ) finish();

        return super.onOptionsItemSelected( item );
    }

    @Override
    protected String getScreenName()
    {
        return App.getInstance().getString( R.string.ga_screen_profile_lock_pass_enter );
    }

    private void showLoading()
    {
        enlv_whoWatch.setVisibility( View.VISIBLE );
    }

    @Override
    protected void hideProgress()
    {
        enlv_whoWatch.setVisibility( View.GONE );
    }

    private void onSuccessDialogOk( View view )
    {
        finish();
    }

    /**
     * Requests a reset mail for the signed-in user's email. It is package-private because
     * ProfileLockPassArkoseCallback calls it. The loading view stays shown until one of the
     * callbacks hides it.
     */
    final void sendPasswordReset( boolean disableArkoseScreen )
    {
        // Shown here as well as in onForgotPasswordClick, so that retries started from the failure
        // sheet also show the loading view.
        enlv_whoWatch.setVisibility( View.VISIBLE );
        String email = SessionManager2.getInstance().getUser().getEmail();
        StringBuilder emailBuilder = new StringBuilder( email );
        AgwApi.forgotPassword( emailBuilder, disableArkoseScreen, new BaseCallbackAgw<BaseResponseAgw>()
        {
            @Override public void onSuccess( BaseResponseAgw baseResponse )
            {
                enlv_whoWatch.setVisibility( View.GONE );
                showSendSuccessDialog();
            }

            @Override public void onFailure( BaseResponseAgw error )
            {
                enlv_whoWatch.setVisibility( View.GONE );

                // An empty server message falls back to the generic unexpected-error text.
                new CustomBottomSheetDialogFragment()
                        .setMessage( TextUtils.isEmpty( error.getMessage() ) ? App.getInstance().getLocalizedResources().getString( R.string.errorUnexpected ) : error.getMessage() )
                        .setPositiveButton( App.getInstance().getLocalizedResources().getString( R.string.dialogButtonRetry ), this::onRetryClick )
                        .setNegativeButton( App.getInstance().getLocalizedResources().getString( R.string.dialogButtonCancel ), this::onCancelClick )
                        .showSheet( getSupportFragmentManager() );
            }

            private void onRetryClick( View view )
            {

                // A retry passes true for disableArkoseScreen, unlike the first direct call from
                // onForgotPasswordClick, which passes false.
                sendPasswordReset( true );
            }

            private void onCancelClick( View view )
            {
                // Cancel closes the whole screen, not just the sheet.
                finish();
            }
        } );
    }

    private void showSendSuccessDialog()
    {
        new CustomBottomSheetDialogFragment()
                .setTitle( App.getInstance().getLocalizedResources().getString( R.string.pass_send_success_title ) )
                .setMessage( App.getInstance().getLocalizedResources().getString( R.string.pass_send_success_message ) )
                .setPositiveButton( App.getInstance().getLocalizedResources().getString( R.string.dialogButtonOK ), this::onSuccessDialogOk )
                .showSheet( getSupportFragmentManager() );
    }

    /**
     * Does nothing unless isHelperActive() returns true.
     */
    private void onForgotPasswordClick( View view )
    {
        if ( isHelperActive() )
        {
            // Posted to this thread's handler, so the loading view appears on the next
            // message-loop pass rather than during the click.
            new Handler().post( this::showLoading );

            ArkoseVisibleHolder instance = ArkoseVisibleHolder.getInstance();
            CaptchaChoice forgotPasswordCaptcha = findCaptchaChoice( ForgotPasswordActivity.TAG );
            // The reset request goes out directly when there is no captcha choice for
            // ForgotPasswordActivity.TAG, no holder, no ArkoseVisible value, or forgot password is
            // not flagged in it. Otherwise an Arkose challenge runs first, and
            // ProfileLockPassArkoseCallback sends the request when it ends.
            if ( forgotPasswordCaptcha == null || instance == null || instance.getArkoseVisible() == null || !instance.getArkoseVisible().isForgotPassword() )
            {
                // Before a request that skips the challenge, the session's Arkose token is set to
                // this fixed marker.
                SessionManager2.getInstance().setArkoseToken( "ARKOSE_NOT_ACTIVE" );
                sendPasswordReset( false );
            }
            else
            {
                // The challenge uses the API key of the captcha choice found under
                // ForgotPasswordActivity.TAG.
                new ArkoseChallenge.ArkoseBuilder( this ).build().start( new ProfileLockPassArkoseCallback( this ), forgotPasswordCaptcha.getApiKey() );
            }
        }
    }

    /**
     * Shows the loading view and sends the password. Success hands the result back to the caller,
     * and failure leaves the user on the screen to try again.
     */
    private void verifyProfilePassword( String password )
    {
        enlv_whoWatch.setVisibility( View.VISIBLE );

        StringBuilder emailBuilder = new StringBuilder( password );
        AgwApi.verifyPassword( emailBuilder, new BaseCallbackAgw<Void>()
                {
                    @Override public void onSuccess( Void response )
                    {
                        // The field is cleared before finishing so the password text does not stay
                        // in the view.
                        etPassword.setText( null );
                        enlv_whoWatch.setVisibility( View.GONE );
                        Intent intent = new Intent();
                        // The extra is returned with RESULT_OK through setResult, so the activity
                        // that started this one for a result gets it when this one finishes.
                        intent.putExtra( "isSuccessProfilePin", true );

                        setResult( RESULT_OK, intent );
                        finish();
                    }

                    @Override public void onFailure( BaseResponseAgw error )
                    {
                        enlv_whoWatch.setVisibility( View.GONE );
                        // Unlike the reset failure path, this uses the server message as it is,
                        // with no fallback for empty text, and its OK button only dismisses the
                        // sheet.
                        new CustomBottomSheetDialogFragment()
                                .setMessage( error.getMessage() )
                                .setPositiveButton( App.getInstance().getLocalizedResources().getString( R.string.dialogButtonOK ), view -> ignoreClick( view ) )
                                .showSheet( getSupportFragmentManager() );
                    }

                    private static void ignoreClick( View view )
                    {
                        //ignored
                    }
                }
        );
    }
}
