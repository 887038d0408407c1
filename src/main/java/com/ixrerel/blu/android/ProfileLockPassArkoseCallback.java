/*
 * Bridges the Arkose challenge to the profile-lock password reset: either result is saved in
 * SessionManager2 as the Arkose token, and then the activity's sendPasswordReset runs with a flag
 * for whether the Arkose screen is disabled.
 */
package com.ixrerel.blu.android;

import arkose.ArkoseCallback;

import managers.SessionManager2;

/**
 * Returns the Arkose challenge result to the activity. Both outcomes store a token and then send
 * the reset.
 */
class ProfileLockPassArkoseCallback implements ArkoseCallback
{
    final ProfileLockPassActivity activity;

    @Override
    public void onFailure( String s )
    {
        // The reset is still sent on failure, with a fixed marker token and disableArkoseScreen
        // set to true.
        SessionManager2.getInstance().setArkoseToken( "INTERNAL_ARKOSE_API_FAILED" );
        activity.sendPasswordReset( true );
    }

    @Override
    public void onSuccess( String s )
    {
        // The token is stored before sendPasswordReset is called; false leaves the Arkose screen
        // enabled.
        SessionManager2.getInstance().setArkoseToken( s );
        activity.sendPasswordReset( false );
    }

    ProfileLockPassArkoseCallback( ProfileLockPassActivity activity1 )
    {
        activity = activity1;
    }
}
