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
        AppTestSupport.signIn("demo@example.com", "Demo1234");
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
        AppTestSupport.signIn("demo@example.com", "Demo1234");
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

    private static void addToMyList(String id) {
        java.util.concurrent.atomic.AtomicReference<Object> done = new java.util.concurrent.atomic.AtomicReference<>();
        app.api.AgwApi.deleteItem(id, new com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void ignored) {
                done.set("ok");
            }

            @Override
            public void onFailure(com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw error) {
                done.set(error);
            }
        });
        assertEquals("ok", AppTestSupport.await(done));
    }

    /** Taps the item of the popup menu shown last. */
    private static void clickMenuItem(Activity activity, int itemId) {
        android.view.View menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView items = menu instanceof android.widget.ListView ? (android.widget.ListView) menu
                : (android.widget.ListView) ((android.view.ViewGroup) menu).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) items.performItemClick(null, i, 0);
        }
    }

    @Test
    public void theWatchListShowsTheListAndRemovesFromIt() {
        AppTestSupport.signInNewAccount();
        addToMyList("m-harbour");
        addToMyList("s-lantern");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo(FragmentNavigator.PageRoute.MyWatchList);
        AppTestSupport.await(() -> main.findViewById(R.id.rv_my_list) != null
                && ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.rv_my_list)).getAdapter().getItemCount() == 2);
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.rv_my_list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content_poster).performLongClick();
        clickMenuItem(main, R.id.menu_mylist_remove);
        AppTestSupport.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(BackendServer.get().requestLog().stream().anyMatch(r -> r.startsWith("GET /agw/v2/remove-favorite")));
        // the last one removed: the empty state, whose link opens the home page
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content_poster).performLongClick();
        clickMenuItem(main, R.id.menu_mylist_remove);
        AppTestSupport.await(() -> main.findViewById(R.id.ll_my_list_empty_view).isShown());
    }
}
