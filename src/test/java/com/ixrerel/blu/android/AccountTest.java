/*
 * Robolectric tests that drive the account screens through BackendServer, which runs for the whole
 * test run and records the requests and mails it receives. Each test signs in through
 * AppTestSupport, builds the screen under test and clicks its views. It then checks the started
 * intent, the message of the sheet shown, the user held by SessionManager2, or the requests
 * recorded since the test began. Asynchronous results are waited for with AppTestSupport.await
 * rather than asserted at once. Tests that change account data sign in through signInNewAccount.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixrerel.blu.android.interfaces.FragmentNavigator;

import org.junit.Before;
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

    /** Requests of this test only (the stand-in runs for the whole test run). */
    private int mark;

    @Before
    public void markRequests() {
        // Records the log length before the test, so requested looks only at newer entries;
        // requests from earlier tests stay in the shared log.
        mark = BackendServer.get().requestLog().size();
    }

    private boolean requested(String request) {
        java.util.List<String> log = BackendServer.get().requestLog();
        // An entry matches when it begins with the given text, so callers pass just the method and
        // path.
        return log.subList(mark, log.size()).stream().anyMatch(r -> r.startsWith(request));
    }

    /** The tab shell on its account tab, as the bottom navigation opens it. */
    private static MainActivity accountTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo(FragmentNavigator.PageRoute.MyAccount);
        // Waits until the account menu's username view can be found before any check reads it.
        AppTestSupport.await(() -> main.findViewById(R.id.tv_account_menu_username) != null);
        return main;
    }

    private static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // An intent started for a result is preferred; otherwise the plainly started intent is
        // returned, so one helper serves both kinds of navigation.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        return forResult != null ? forResult.intent : shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theAccountTabShowsTheProfileAndOpensEachEntry() {
        AppTestSupport.signIn();
        MainActivity main = accountTab();
        assertEquals("Demo", ((TextView) main.findViewById(R.id.tv_account_menu_username)).getText().toString());
        // Each click is checked only through the intent it starts; the target screens are not
        // built.
        assertEquals(MemberAccountInfoActivity.class.getName(), clicked(main, R.id.bt_account_name_account_info).getComponent().getClassName());
        assertEquals(OfflineSettingsActivity.class.getName(), clicked(main, R.id.bt_account_menu_offline_settings).getComponent().getClassName());
        assertEquals(SmartTVActivity.class.getName(), clicked(main, R.id.bt_account_menu_smarttv_login).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), clicked(main, R.id.bt_account_menu_support_center).getComponent().getClassName());
        assertEquals(AboutAppActivity.class.getName(), clicked(main, R.id.bt_account_menu_about_app).getComponent().getClassName());
        assertEquals(WhoWatchActivity.class.getName(), clicked(main, R.id.bt_profile_account_info).getComponent().getClassName());
        // Tapping the who-watch entry is expected to finish the tab shell as well.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theHubOpensAccountInfoChangePasswordAndParentalControl() {
        AppTestSupport.signIn();
        MainActivity main = accountTab();
        main.findViewById(R.id.bt_account_name_account_info).performClick();
        // The intent sent for a result is used to build the hub exactly as the account tab
        // launched it.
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
        // Logout restarts the app at InitActivity with a plain start, not a start for a result.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(SessionManager2.getInstance().isOK());
        // The log-out request is waited for rather than asserted, since it may be recorded after
        // the restart has already happened.
        AppTestSupport.await(() -> requested("POST /agw/log-out"));
    }

    private static void addToMyList(String id) {
        // Set by whichever callback runs. The assertion compares it with "ok", so a failure
        // response makes the test fail with that response in the message.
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
        // The popup's content is either the ListView itself or a container whose first child is
        // that list.
        android.view.View menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView items = menu instanceof android.widget.ListView ? (android.widget.ListView) menu
                : (android.widget.ListView) ((android.view.ViewGroup) menu).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Every entry with a matching id is clicked; the loop does not stop at the first
            // match.
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) items.performItemClick(null, i, 0);
        }
    }

    @Test
    public void theWatchListShowsTheListAndRemovesFromIt() {
        AppTestSupport.signInNewAccount();
        // Both ids go through addToMyList before the screen is built, and the list is then
        // expected to hold two rows.
        addToMyList("m-harbour");
        addToMyList("s-lantern");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo(FragmentNavigator.PageRoute.MyWatchList);
        AppTestSupport.await(() -> main.findViewById(R.id.rv_my_list) != null
                && ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.rv_my_list)).getAdapter().getItemCount() == 2);
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.rv_my_list);
        // The main looper is drained and the list is measured and laid out at a fixed size,
        // because a RecyclerView creates no view holders until it has been laid out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // A long press on the first poster opens the popup menu whose remove entry is clicked
        // next.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content_poster).performLongClick();
        clickMenuItem(main, R.id.menu_mylist_remove);
        AppTestSupport.await(() -> list.getAdapter().getItemCount() == 1);
        // The removal must reach the server as the remove-favorite request, not only change the
        // local list.
        assertTrue(requested("GET /agw/v2/remove-favorite"));
        // the last one removed: the empty state, whose link opens the home page
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content_poster).performLongClick();
        clickMenuItem(main, R.id.menu_mylist_remove);
        // isShown also requires every parent to be visible, so a hidden container would keep this
        // waiting.
        AppTestSupport.await(() -> main.findViewById(R.id.ll_my_list_empty_view).isShown());
    }

    private static void type(Activity activity, int id, String text) {
        android.view.View v = activity.findViewById(id);
        // Accepts the id of a TextInputLayout, whose inner EditText gets the text, or the id of a
        // bare EditText.
        android.widget.EditText field = v instanceof com.google.android.material.textfield.TextInputLayout
                ? ((com.google.android.material.textfield.TextInputLayout) v).getEditText() : (android.widget.EditText) v;
        field.setText(text);
    }

    private static CharSequence error(Activity activity, int layoutId) {
        // Non-null when the screen's validation put an error on the layout; null once a check has
        // cleared it.
        return ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    @Test
    public void accountInfoSavesTheNameAndPermissionsAndSendsACreatePasswordMail() {
        String email = AppTestSupport.signInNewAccount();
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        // A single space is blank after trimming, so saving must show an error and send no
        // change-name request.
        type(info, R.id.til_account_info_username, " ");
        info.findViewById(R.id.bt_account_info_save).performClick();
        assertTrue(error(info, R.id.til_account_info_username) != null);
        assertFalse(requested("POST /agw/change-name"));

        type(info, R.id.til_account_info_username, "Tess Tester");
        info.findViewById(R.id.bt_account_info_save).performClick();
        // The saved name is awaited in the session user, which shows that the server reply was
        // applied locally.
        AppTestSupport.await(() -> "Tess Tester".equals(SessionManager2.getInstance().getUser().getFullName()));

        info.findViewById(R.id.sw_account_info_permission_sms).performClick();
        AppTestSupport.await(() -> requested("POST /agw/update-communication-permissions"));

        info.findViewById(R.id.bt_account_info_create_password).performClick();
        // Mails are matched by the recipient followed by the mail's kind, so only this account's
        // password-reset mail counts.
        AppTestSupport.await(() -> BackendServer.get().mails().stream().anyMatch(m -> m.startsWith(email + " password-reset")));
        // The delete button is checked only for the screen it opens; the deletion itself is
        // covered by its own test.
        assertEquals(DeleteAccountActivity.class.getName(), clicked(info, R.id.btnDeleteAccount).getComponent().getClassName());
    }

    @Test
    public void theAppleSwitchLinksAnAppleAccountAndUnlinksItAfterTheWarning() throws Exception {
        AppTestSupport.signInNewAccount();
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        android.widget.CompoundButton apple = info.findViewById(R.id.sw_account_info_social_login_apple);
        apple.performClick();
        // Idling lets the switch open its dialog, whose first content child is the WebView holding
        // the sign-in page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Apple's page, in the app's WebView, posts its form (this attempt's state) to the redirect URL
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The state is read back from the loaded URL, so the posted form carries this attempt's
        // value.
        String state = android.net.Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("state");
        Object bridge = shadowOf(page).getJavascriptInterface("FormInterceptorInterface");
        // The bridge's class is known only at run time, so processFormData is found and called by
        // reflection.
        java.lang.reflect.Method post = bridge.getClass().getMethod("processFormData", String.class);
        post.setAccessible(true);
        // System.nanoTime keeps the posted code different from the code of any earlier run.
        post.invoke(bridge, "{\"state\":\"" + state + "\",\"code\":\"apple-sub-" + System.nanoTime() + "\"}");
        AppTestSupport.await(() -> SessionManager2.getInstance().getUser().getSocialProviders().isApple());
        assertTrue(apple.isChecked());
        assertTrue(requested("POST /agw/social-match"));

        apple.performClick();
        // Turning the switch off shows a sheet, and its positive button is what unlinks the
        // account.
        AppTestSupport.sheet(info).findViewById(R.id.button_positive).performClick();
        AppTestSupport.await(() -> !SessionManager2.getInstance().getUser().getSocialProviders().isApple());
        assertFalse(apple.isChecked());
        assertTrue(requested("POST /agw/social-revoke"));
    }

    @Test
    public void changeEmailRefusesAMalformedOrTakenAddress() {
        AppTestSupport.signInNewAccount();
        ChangeEmailActivity change = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        type(change, R.id.til_change_email_email, "someone@");
        type(change, R.id.til_change_email_pw, "Secret12");
        change.findViewById(R.id.bt_change_email_save).performClick();
        // "someone@" fails the e-mail rule, so the layout gets an error.
        assertTrue(error(change, R.id.til_change_email_email) != null);

        type(change, R.id.til_change_email_email, "demo@example.com");
        change.findViewById(R.id.bt_change_email_save).performClick();
        // The same activity is reused with the password still typed; the server refuses an address
        // already in use and the screen shows its message.
        assertEquals("An account with this e-mail address already exists.", AppTestSupport.sheetMessage(change));

        String address = "moved" + System.nanoTime() + "@example.com";
        // A new activity gives a clean screen for the successful change.
        change = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        type(change, R.id.til_change_email_email, address);
        type(change, R.id.til_change_email_pw, "Secret12");
        change.findViewById(R.id.bt_change_email_save).performClick();
        assertEquals("Your e-mail address has been changed.", AppTestSupport.sheetMessage(change));
        // Signing in with the new address and the old password proves the change took effect on
        // the server.
        AppTestSupport.signInAs(address, "Secret12");
    }

    @Test
    public void changePasswordChecksTheRuleAndTheCurrentPasswordThenSignsInAgain() {
        AppTestSupport.signInNewAccount();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.til_change_password_current, "Secret12");
        // Three characters are below MIN_PASSWORD_LENGTH, so the new-password layout gets an
        // error.
        type(change, R.id.til_change_password_new, "abc");
        type(change, R.id.til_change_password_confirmation_new, "abc");
        change.findViewById(R.id.bt_change_password_save).performClick();
        assertTrue(error(change, R.id.til_change_password_new) != null);

        // Valid new passwords with a wrong current password pass the local checks, so the sheet
        // shows the server's refusal.
        type(change, R.id.til_change_password_current, "Wrong999");
        type(change, R.id.til_change_password_new, "Newpass12");
        type(change, R.id.til_change_password_confirmation_new, "Newpass12");
        change.findViewById(R.id.bt_change_password_save).performClick();
        assertEquals("The password is incorrect.", AppTestSupport.sheetMessage(change));

        change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.til_change_password_current, "Secret12");
        type(change, R.id.til_change_password_new, "Newpass12");
        type(change, R.id.til_change_password_confirmation_new, "Newpass12");
        change.findViewById(R.id.bt_change_password_save).performClick();
        // A successful change shows the success string and must have sent the change-password
        // request.
        assertEquals(change.getString(R.string.change_password_confirmation_success), AppTestSupport.sheetMessage(change));
        assertTrue(requested("POST /agw/change-password"));
    }

    @Test
    public void deleteAccountTakesTheMailedCodeOnlyAndStartsAgainAsAGuest() {
        String email = AppTestSupport.signInNewAccount();
        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView kept = delete.findViewById(R.id.rvContentWidgets);
        // Waits until the list on the delete screen has content before approving.
        AppTestSupport.await(() -> kept.getAdapter().getItemCount() > 0);
        delete.findViewById(R.id.btnApprove).performClick();
        DeleteAccountPinCodeActivity code = AppTestSupport.next(delete, DeleteAccountPinCodeActivity.class);
        // the code runs out: only the support page and a new code are offered
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(4));
        assertFalse(code.findViewById(R.id.tilPasscode).isShown());
        code.findViewById(R.id.tvCallForSupport).performClick();
        // Only the extra that names the page is checked, not the screen that opens.
        assertEquals("https://support.example/hc/tr/requests/new", shadowOf(code).getNextStartedActivity().getStringExtra("page_url"));
        code.findViewById(R.id.btnResend).performClick();
        AppTestSupport.await(() -> code.findViewById(R.id.tilPasscode).isShown());
        String mailed = BackendServer.get().mails().stream().filter(m -> m.startsWith(email + " delete-account-code"))
                .reduce((a, b) -> b).get().split(" ")[2];

        // The wrong code is chosen to differ from the mailed one: 000000, or 111111 if 000000 was
        // mailed.
        type(code, R.id.tiePasscode, "000000".equals(mailed) ? "111111" : "000000");
        code.findViewById(R.id.btnApprove).performClick();
        AppTestSupport.await(() -> error(code, R.id.tilPasscode) != null);

        type(code, R.id.tiePasscode, mailed);
        code.findViewById(R.id.btnApprove).performClick();
        AppTestSupport.await(() -> code.findViewById(R.id.layoutSuccess).isShown());
        code.findViewById(R.id.btnSuccessOk).performClick();
        // Confirming success restarts the app at InitActivity, and the session must then no longer
        // be valid.
        assertEquals(InitActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager2.getInstance().isOK());
    }

    @Test
    public void aTvSignsInWithTheCodeItShowsOnly() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        // The server is given the code in advance, so the last attempt has a code it accepts.
        BackendServer.get().addLoginCode("2468");
        SmartTVActivity tv = Robolectric.buildActivity(SmartTVActivity.class).setup().get();
        // Two digits are refused by the screen itself, which shows its own resource message.
        type(tv, R.id.pv_smart_tv, "24");
        tv.findViewById(R.id.bt_smart_tv_login).performClick();
        assertEquals(tv.getString(R.string.smart_tv_login_error_message), AppTestSupport.sheetMessage(tv));

        tv = Robolectric.buildActivity(SmartTVActivity.class).setup().get();
        // A well-formed code that the server does not know gives the server's message.
        type(tv, R.id.pv_smart_tv, "1111");
        tv.findViewById(R.id.bt_smart_tv_login).performClick();
        assertEquals("The code is not valid or has expired.", AppTestSupport.sheetMessage(tv));

        // Each attempt uses a new activity, so no state from the previous attempt remains.
        tv = Robolectric.buildActivity(SmartTVActivity.class).setup().get();
        type(tv, R.id.pv_smart_tv, "2468");
        tv.findViewById(R.id.bt_smart_tv_login).performClick();
        assertEquals(tv.getString(R.string.smart_tv_login_success_message), AppTestSupport.sheetMessage(tv));
    }

    private static String loaded(Activity activity, int webViewId) {
        // The URL last loaded into the given WebView, as recorded by Robolectric.
        return shadowOf((android.webkit.WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void helpAndAboutOpenTheirPagesFromTheConfigWithTheTokens() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        String web = BackendServer.url() + "/web/";
        // The pages below are expected to carry the session's access token as this query
        // parameter.
        String token = "token=" + SessionManager2.getInstance().getAccessToken();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.bt_help_help_center).performClick();
        SupportWebViewActivity support = AppTestSupport.next(help, SupportWebViewActivity.class);
        assertTrue(loaded(support, R.id.wv_support_web_view).startsWith(web + "support?"));
        support.findViewById(R.id.tv_toolbar_action).performClick();
        // The loaded URL is used as the assertion message, so a failure shows what was actually
        // opened.
        assertTrue(loaded(support, R.id.wv_support_web_view), loaded(support, R.id.wv_support_web_view).startsWith(web + "contact?") && loaded(support, R.id.wv_support_web_view).contains(token));
        help.findViewById(R.id.bt_help_live_chat).performClick();
        // Live chat is checked through the data of the started intent rather than through a
        // WebView in the app.
        String chat = shadowOf(help).getNextStartedActivity().getDataString();
        assertTrue(chat, chat.startsWith(web + "chat?") && chat.contains(token));

        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        about.findViewById(R.id.bt_about_app_contract_membership).performClick();
        // The membership contract opens in WebViewActivity, which uses the same WebView id as the
        // support screen.
        String membership = loaded(AppTestSupport.next(about, WebViewActivity.class), R.id.wv_support_web_view);
        assertTrue(membership, membership.startsWith(web + "contracts?name=membership&") && membership.contains(token));
    }

    @Test
    public void theDownloadsLinkSelectsItsTab() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo(FragmentNavigator.PageRoute.MyDownloaded);
        // The downloads route must open the view pager on its second page, index 1.
        AppTestSupport.await(() -> main.findViewById(R.id.my_list_fragment_view_pager) != null
                && ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.my_list_fragment_view_pager)).getCurrentItem() == 1);
    }
}
