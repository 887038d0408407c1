package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixrerel.blu.android.interfaces.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.ui.AccountMenuFragment;
import backend.BackendServer;
import managers.SessionManager2;

/** The account tab and the screens it opens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The tab shell on its account tab, as the bottom navigation opens it. */
    private static MainActivity accountTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo(FragmentNavigator.PageRoute.MyAccount);
        AppTestSupport.await(() -> main.findViewById(R.id.tv_account_menu_username) != null);
        return main;
    }

    private static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        return forResult != null ? forResult.intent : shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theAccountTabShowsTheProfileAndOpensEachEntry() {
        AppTestSupport.signIn();
        MainActivity main = accountTab();
        assertEquals("Demo", ((TextView) main.findViewById(R.id.tv_account_menu_username)).getText().toString());
        assertEquals(MemberAccountInfoActivity.class.getName(), clicked(main, R.id.bt_account_name_account_info).getComponent().getClassName());
        assertEquals(OfflineSettingsActivity.class.getName(), clicked(main, R.id.bt_account_menu_offline_settings).getComponent().getClassName());
        assertEquals(SmartTVActivity.class.getName(), clicked(main, R.id.bt_account_menu_smarttv_login).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), clicked(main, R.id.bt_account_menu_support_center).getComponent().getClassName());
        assertEquals(AboutAppActivity.class.getName(), clicked(main, R.id.bt_account_menu_about_app).getComponent().getClassName());
        assertEquals(WhoWatchActivity.class.getName(), clicked(main, R.id.bt_profile_account_info).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theHubOpensAccountInfoChangePasswordAndParentalControl() {
        AppTestSupport.signIn();
        MainActivity main = accountTab();
        main.findViewById(R.id.bt_account_name_account_info).performClick();
        ShadowActivity.IntentForResult hubIntent = shadowOf(main).getNextStartedActivityForResult();
        MemberAccountInfoActivity hub = Robolectric.buildActivity(MemberAccountInfoActivity.class, hubIntent.intent).setup().get();
        assertEquals(AccountInfoActivity.class.getName(), clicked(hub, R.id.bt_member_account_info_account_info).getComponent().getClassName());
        assertEquals(ChangePasswordActivity.class.getName(), clicked(hub, R.id.bt_member_account_info_change_password).getComponent().getClassName());
        assertEquals(ParentalControlActivity.class.getName(), clicked(hub, R.id.bt_member_account_info_parental_control).getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionAndStartsAgainAsAGuest() {
        AppTestSupport.signInNewAccount();
        MainActivity main = accountTab();
        main.findViewById(R.id.tv_account_menu_logout).performClick();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(SessionManager2.getInstance().isOK());
        AppTestSupport.await(() -> BackendServer.get().requestLog().contains("POST /agw/log-out"));
    }
}
