/*
 * Drives the subscription, rental and payment screens against the local backend server, which
 * declines every payment and logs each request. Activities are built with Robolectric and moved
 * forward by clicks; the intent each one starts is read from its shadow and used to build the
 * next, so the steps must run in order. A request mark is taken before each test, so requested()
 * sees only that test's calls. Web payment pages are tested by calling the JsBridge object
 * registered on the WebView, the same way the page's script would.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.connection.builder.ServiceBuilderAgw;
import com.ixrerel.blu.android.utils.JsBridge;
import com.ixrerel.blu.android.views.CustomCardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.core.LandingPageManager;
import app.ui.PopUpDialogFragment;
import app.ui.TvodPaymentSheet;

import backend.BackendServer;
import managers.SessionManager2;

/** Subscriptions, rentals and payment screens against the stand-in backend, which declines every payment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /** Every text shown under the view, in order. */
    private static List<String> texts(View v) {
        // Walks the view tree depth first: a view that is not VISIBLE is skipped with all its
        // children, and any TextView, buttons included, adds its text in layout order.
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns only once the payment button area has at least one child, so callers can read the
     * screen and click its buttons.
     */
    private static PaymentInfoActivity paymentInfo() {
        PaymentInfoActivity info = Robolectric.buildActivity(PaymentInfoActivity.class).setup().get();
        AppTestSupport.await(() -> ((ViewGroup) info.findViewById(R.id.ll_payment_info_button_area)).getChildCount() > 0);
        return info;
    }

    @Test
    public void aSuspendedSubscriptionShowsItsStateAndARetryThatIsDeclined() {
        AppTestSupport.signInAs("viewer@example.com", "Viewer123");
        PaymentInfoActivity info = paymentInfo();
        List<String> shown = texts(info.findViewById(android.R.id.content));
        // The shown list is the failure message, so a missing text prints everything that was on
        // screen.
        assertTrue(shown.toString(), shown.contains("Suspended: the last payment was declined"));
        assertTrue(shown.toString(), shown.contains("Update payment"));

        // Retrying the suspended payment is declined, and the message appears in the app's sheet.
        info.findViewById(R.id.bt_action_retry_button).performClick();
        assertEquals("The payment was declined. No charge was made.", AppTestSupport.sheetMessage(info));
    }

    private static Intent started(Activity from) {
        // Reading the next started intent takes it off the shadow's queue, so each one can be read
        // once.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Types into the field, or the first field inside the view. */
    private static void type(Activity activity, int id, String text) {
        // If no field is found under the id, field returns null and setText throws.
        field(activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the view itself if it is an EditText; otherwise the first EditText found depth first
     * among its children, or null. This is how a TextInputLayout id reaches its inner field.
     */
    private static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Requests of this test only (the stand-in runs for the whole test run). */
    private int mark;

    @Before
    public void markRequests() {
        // Taken before each test, since the server's log grows across the whole run.
        mark = BackendServer.get().requestLog().size();
    }

    private boolean requested(String request) {
        List<String> log = BackendServer.get().requestLog();
        // A prefix match, so "GET /agw/get-payment-info" also matches a logged request that
        // carries a query string.
        return log.subList(mark, log.size()).stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void paymentInfoCancelsOnTheWebAndUpdatesThroughThePoster() {
        AppTestSupport.signInAs("viewer@example.com", "Viewer123");
        PaymentInfoActivity info = paymentInfo();
        ViewGroup buttons = info.findViewById(R.id.ll_payment_info_button_area);
        // The first button opens the poster dialog for a payment update; the second opens the
        // cancel page on the web.
        buttons.getChildAt(0).findViewById(R.id.bt_action_button).performClick();
        assertEquals("Update your payment", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.poster_title_tv)).getText().toString());

        buttons.getChildAt(1).findViewById(R.id.bt_action_button).performClick();
        CancelAccountWebViewActivity cancel = AppTestSupport.next(info, CancelAccountWebViewActivity.class);
        String page = shadowOf((WebView) cancel.findViewById(R.id.wv_cancel_web_view)).getLastLoadedUrl();
        // The cancel page is loaded from the server's web path with the current session's access
        // token as a parameter.
        assertTrue(page, page.startsWith(BackendServer.url() + "/web/account/cancel?") && page.contains("token=" + SessionManager2.getInstance().getAccessToken()));
        // The payment info screen finishes once it has opened the cancel page.
        assertTrue(info.isFinishing());
    }

    @Test
    public void onlyATestsOwnCallGivesASubscription() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        assertTrue(texts(paymentInfo().findViewById(android.R.id.content)).contains("No active subscription"));
        // Gives the account a monthly plan on the server; finally clears it again so later tests
        // see no subscription.
        BackendServer.get().setSubscription("demo@example.com", "monthly");
        try {
            assertTrue(texts(paymentInfo().findViewById(android.R.id.content)).contains("Active (monthly)"));
        } finally {
            BackendServer.get().setSubscription("demo@example.com", null);
        }
    }

    /** PaymentActivity as the sign-up (or the card notice page) opens it, on to the chosen card form. */
    private PaymentCCActivity cardForm(int serviceType, boolean monthly) {
        // type_service picks the flow: 0 for a new subscription, 1 for the suspended member's
        // upgrade and card update in this file.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                new Intent().putExtra("type_service", serviceType)).setup().get();
        // Choosing the card option and continuing starts the plan screen for a result, whose
        // intent builds the next activity.
        payment.findViewById(R.id.rl_payment_options_cc_area).performClick();
        payment.findViewById(R.id.bt_payment_options_continue).performClick();
        SubscriptionTypeActivity type = Robolectric.buildActivity(SubscriptionTypeActivity.class,
                shadowOf(payment).getNextStartedActivityForResult().intent).setup().get();
        // Waits until both plan cards show body text, so they have been filled before one is
        // picked.
        AppTestSupport.await(() -> !((CustomCardView) type.findViewById(R.id.cv_subscription_monthly)).getBodyText().isEmpty()
                && !((CustomCardView) type.findViewById(R.id.cv_subscription_yearly)).getBodyText().isEmpty());
        // Without the click the plan selected by default is used; cardForm(1, false) yields the
        // yearly upgrade title asserted later.
        if (monthly) type.findViewById(R.id.cv_subscription_monthly).performClick();
        type.findViewById(R.id.bt_subscription_type_continue).performClick();
        PaymentCCActivity form = Robolectric.buildActivity(PaymentCCActivity.class,
                shadowOf(type).getNextStartedActivityForResult().intent).setup().get();
        // Continue is ready only once the payment info has been requested and a click listener is
        // set on the button.
        AppTestSupport.await(() -> requested("GET /agw/get-payment-info") && form.findViewById(R.id.bt_payment_cc_continue).hasOnClickListeners());
        // Runs the tasks posted to the main looper, so the form is settled before the caller
        // types.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    private static void fillCard(Activity form, String number, String month) {
        // Fills all five card fields; only the number and the month vary between calls, and the
        // year is always "31".
        type(form, R.id.til_payment_cc_name, "Test User");
        type(form, R.id.til_payment_cc_number, number);
        type(form, R.id.til_payment_cc_month, month);
        type(form, R.id.til_payment_cc_year, "31");
        type(form, R.id.til_payment_cc_ccv, "123");
    }

    @Test
    public void aNewSubscriptionByCardChecksTheFormAndIsDeclined() {
        AppTestSupport.signInNewAccount();
        PaymentCCActivity form = cardForm(0, true);
        // Typing the first six digits makes the form ask the gateway for the card's bin info.
        type(form, R.id.til_payment_cc_number, "411111");
        AppTestSupport.await(() -> requested("GET /agw/get-card-bin-info"));

        // The first number and month "13" are refused, and the unticked contract box is flagged as
        // well, so no checkout happens here.
        fillCard(form, "4111111111111112", "13");
        form.findViewById(R.id.bt_payment_cc_continue).performClick();
        assertTrue(((TextInputLayout) form.findViewById(R.id.til_payment_cc_number)).getError() != null);
        assertTrue(((TextInputLayout) form.findViewById(R.id.til_payment_cc_month)).getError() != null);
        assertTrue(((CheckBox) form.findViewById(R.id.cb_payment_cc_preliminary_and_sales_contract)).getError() != null);

        fillCard(form, "4111111111111111", "12");
        // Ticks the contract box, the last condition still unmet before checkout is sent.
        form.findViewById(R.id.cb_payment_cc_preliminary_and_sales_contract).performClick();
        form.findViewById(R.id.bt_payment_cc_continue).performClick();
        assertEquals("The payment was declined. No charge was made.", AppTestSupport.sheetMessage(form));
        // The checkout request reaches the gateway even though its answer is a decline.
        assertTrue(requested("POST /agw/checkout"));
    }

    @Test
    public void aSuspendedMembersUpgradeAndCardUpdateAreDeclined() {
        AppTestSupport.signInAs("viewer@example.com", "Viewer123");
        // An upgrade uses the card on file: continue is clicked without filling the form and sends
        // change-product.
        PaymentCCActivity upgrade = cardForm(1, false);
        assertEquals(upgrade.getString(R.string.toolbar_title_upgrade_yearly), upgrade.getSupportActionBar().getTitle().toString());
        upgrade.findViewById(R.id.bt_payment_cc_continue).performClick();
        assertEquals("The payment was declined. No charge was made.", AppTestSupport.sheetMessage(upgrade));
        assertTrue(requested("POST /agw/change-product"));

        // With the monthly plan the same service type opens a card update, which sends
        // update-payment once a card is filled in.
        PaymentCCActivity update = cardForm(1, true);
        fillCard(update, "5555555555554444", "11");
        update.findViewById(R.id.bt_payment_cc_continue).performClick();
        assertEquals("The payment was declined. No charge was made.", AppTestSupport.sheetMessage(update));
        assertTrue(requested("POST /agw/update-payment"));
    }

    @Test
    public void eachCallOfThePaymentPageReachesItsHandler() throws Exception {
        AppTestSupport.signInNewAccount();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("type_service", 0)).setup().get();
        // The mobile option leads to the payment web page instead of the card form.
        payment.findViewById(R.id.rl_payment_options_mobile_area).performClick();
        payment.findViewById(R.id.bt_payment_options_continue).performClick();
        PaymentWebViewActivity web = Robolectric.buildActivity(PaymentWebViewActivity.class,
                shadowOf(payment).getNextStartedActivityForResult().intent).setup().get();
        WebView view = web.findViewById(R.id.wv_payment_web_view);
        // The URL loads after setup, so the test waits for it before reading it.
        AppTestSupport.await(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(BackendServer.url() + "/web/payment/mobile?v=1&"));
        // The bridge object registered under its interface name is called directly, as the page's
        // script would call it.
        JsBridge page = (JsBridge) shadowOf(view).getJavascriptInterface(JsBridge.JAVA_SCRIPT_INTERFACE_NAME);

        assertEquals("First 7 days free.", page.getCampaignText());
        // The JSON's message is shown in the sheet as soon as this call returns; the later calls
        // are awaited instead.
        page.mobilePaymentSuccess("{\"message\":\"Paid by phone.\",\"operator\":\"LOCAL\"}");
        assertEquals("Paid by phone.", AppTestSupport.sheetMessage(web));
        page.accountPaymentUpdateSuccess("CC", "Card saved.");
        AppTestSupport.await(() -> "Card saved.".equals(AppTestSupport.sheetMessage(web)));
        page.bddkPaymentUpdateSuccess("Card replaced.");
        AppTestSupport.await(() -> "Card replaced.".equals(AppTestSupport.sheetMessage(web)));
        page.supportContactSuccess("We will call you.", "OK");
        AppTestSupport.await(() -> "We will call you.".equals(AppTestSupport.sheetMessage(web)));
        // Opening the native player starts VideoViewActivity.
        page.openNativePlayer(BackendServer.url() + "/media/m-kite.m3u8");
        assertEquals(VideoViewActivity.class.getName(), started(web).getComponent().getClassName());
        page.launchDetailActivity("MovieContainer", "m-kite", "The Paper Kite", "single", "/film/the-paper-kite", null);
        page.sendChurnGaEvent(2);
        page.setChurnGaScreenView(0);
        page.launchCancelAccountActivity();
        // dismissActivity(true) finishes the web screen, which ends the sequence of calls.
        page.dismissActivity(true);
        AppTestSupport.await(web::isFinishing);
    }

    @Test
    public void thePaymentPageLeftWhileItsOffersCannotLoadAsksForThemNoMore() throws Exception {
        AppTestSupport.loadConfig();
        // the landing page's offers not loaded yet, and the gateway cannot be reached
        LandingPageManager.getInstance().populateControls(null);
        AtomicInteger asked = new AtomicInteger();
        String gateway = ServiceBuilderAgw.agwServiceUrl;
        // A backlog of 50; the thread below accepts each connection, reads only its first line and
        // closes it unanswered, so every call fails while requests for get-landing-page are
        // counted.
        try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket call = down.accept()) {
                        if (String.valueOf(new BufferedReader(new InputStreamReader(call.getInputStream())).readLine()).contains("get-landing-page")) {
                            asked.incrementAndGet();
                        }
                    } catch (IOException closed) {
                        // accept throws once the socket is closed at the end of the try block; the
                        // thread then returns, and other read errors just move on to the next
                        // connection.
                        if (down.isClosed()) return;
                    }
                }
            }).start();
            // A static address shared by the app; the finally block puts the real one back for
            // later tests.
            ServiceBuilderAgw.agwServiceUrl = "http://127.0.0.1:" + down.getLocalPort() + "/agw/";
            ActivityController<PaymentWebViewActivity> web = Robolectric.buildActivity(PaymentWebViewActivity.class,
                    new Intent().putExtra(PaymentWebViewActivity.paymentTypeExtraKey, 0)).setup();
            // asked again every second while the screen is shown
            AppTestSupport.await(() -> {
                // Moves the app's clock forward one second per poll, which is what makes the next
                // request due.
                AppTestSupport.passTime(1000);
                return asked.get() >= 2;
            });
            // After teardown one second is allowed for a request already due, then the count is
            // frozen; three more seconds must add none.
            web.pause().stop().destroy();
            AppTestSupport.passTime(1000);
            int left = asked.get();
            AppTestSupport.passTime(3000);
            assertEquals(left, asked.get());
        } finally {
            ServiceBuilderAgw.agwServiceUrl = gateway;
        }
    }

    @Test
    public void theCardNoticePageOpensThePaymentUpdate() {
        AppTestSupport.signInAs("viewer@example.com", "Viewer123");
        // The viewer account's card is closed, so the card notice applies.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what the home page does as it opens, for a user whose card was closed
        assertTrue(main.showBddkCardDialog());
        // The notice fragment is looked up on each poll until it has a view, the point at which
        // its WebView can be read.
        AtomicReference<PopUpDialogFragment> notice = new AtomicReference<>();
        AppTestSupport.await(() -> {
            notice.set((PopUpDialogFragment) main.getSupportFragmentManager().findFragmentByTag(PopUpDialogFragment.DEFAULT_TAG));
            return notice.get() != null && notice.get().getView() != null;
        });
        WebView view = notice.get().getView().findViewById(R.id.wv_dialog_web_view);
        // The notice page loads from the server's card-notice path with parameters.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(BackendServer.url() + "/web/card-notice?"));
        ((JsBridge) shadowOf(view).getJavascriptInterface(JsBridge.JAVA_SCRIPT_INTERFACE_NAME)).updatePaymentInfo();
        // The bridge call starts PaymentActivity with type_service 1, the update flow.
        Intent update = started(main);
        assertEquals(PaymentActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(1, update.getIntExtra("type_service", -1));
    }

    /** The rent sheet of the movie detail, as its rent button opens it. */
    private TvodPaymentSheet rentSheet(MovieDetailActivity detail) {
        // The rent button must be visible before it is clicked; the sheet counts as ready once its
        // saved-card area or its new-card area is shown.
        AppTestSupport.await(() -> detail.findViewById(R.id.bt_content_detail_rent).isShown());
        detail.findViewById(R.id.bt_content_detail_rent).performClick();
        AtomicReference<TvodPaymentSheet> sheet = new AtomicReference<>();
        AppTestSupport.await(() -> {
            // The sheet is found by the tag it was added under.
            sheet.set((TvodPaymentSheet) detail.getSupportFragmentManager().findFragmentByTag("TVODPaymentBottomSheetFragment"));
            return sheet.get() != null && sheet.get().getView() != null
                    && (sheet.get().getView().findViewById(R.id.ll_payment_tvod_saved_cc_area).isShown()
                    || sheet.get().getView().findViewById(R.id.ll_payment_tvod_cc_area).isShown());
        });
        return sheet.get();
    }

    private static MovieDetailActivity detail(String id) {
        return Robolectric.buildActivity(MovieDetailActivity.class, new Intent().putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, id)).setup().get();
    }

    @Test
    public void rentingWithTheSavedCardNeedsTheContractAndIsDeclined() {
        AppTestSupport.signInAs("viewer@example.com", "Viewer123");
        MovieDetailActivity detail = detail("m-northbound");
        View sheet = rentSheet(detail).getView();
        // the saved card and its price come with the payment info's answer
        TextView rent = sheet.findViewById(R.id.bt_payment_tvod_do_rent);
        // The price arrives with the payment info's answer, so the button text is polled;
        // contentEquals compares it with the button's CharSequence.
        AppTestSupport.await(() -> "Rent for 29.9 TRY".contentEquals(rent.getText()));
        sheet.findViewById(R.id.bt_payment_tvod_do_rent).performClick();
        // Renting without the contract sets an error on the box and sends no checkout.
        assertTrue(((CheckBox) sheet.findViewById(R.id.cb_payment_tvod_preliminary_and_sales_contract)).getError() != null);
        assertFalse(requested("POST /agw/checkout"));

        sheet.findViewById(R.id.cb_payment_tvod_preliminary_and_sales_contract).performClick();
        sheet.findViewById(R.id.bt_payment_tvod_do_rent).performClick();
        // With the box ticked, the rent sends a checkout that is declined, shown in the detail
        // screen's sheet.
        assertEquals("The payment was declined. No charge was made.", AppTestSupport.sheetMessage(detail));

        // the saved methods: the card and the phone on file
        sheet.findViewById(R.id.ll_payment_tvod_saved_cc_area).performClick();
        PaymentTvodActivity methods = AppTestSupport.next(detail, PaymentTvodActivity.class);
        ListView list = methods.findViewById(R.id.lv_payment_items);
        // The list is filled once its adapter is set; two items are the saved card and the phone
        // on file.
        AppTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void theRentSheetRestoredAfterRotationShowsTheErrorSheet() {
        AppTestSupport.signInAs("viewer@example.com", "Viewer123");
        ActivityController<MovieDetailActivity> controller = Robolectric.buildActivity(MovieDetailActivity.class,
                new Intent().putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, "m-northbound")).setup();
        rentSheet(controller.get());
        // the system rebuilds the sheet through its no-arg constructor, without the content
        controller.recreate();
        // A restored sheet has no content, so the generic unexpected-error text from the localized
        // resources is shown.
        assertEquals(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                AppTestSupport.sheetMessage(controller.get()));
    }

    @Test
    public void aCouponMustBeGivenAndKnown() {
        AppTestSupport.signInAs("viewer@example.com", "Viewer123");
        // type_service 2 with a content id opens the coupon screen for renting that title.
        PaymentCouponActivity coupon = Robolectric.buildActivity(PaymentCouponActivity.class, new Intent()
                .putExtra("type_service", 2).putExtra("extraContentId", "m-northbound")).setup().get();
        coupon.findViewById(R.id.cb_payment_coupon_preliminary_and_sales_contract).performClick();
        // With the contract ticked but no code typed, the click sets an error on the code field.
        coupon.findViewById(R.id.bt_payment_coupon).performClick();
        assertTrue(((TextInputLayout) coupon.findViewById(R.id.til_payment_coupon_code)).getError() != null);

        type(coupon, R.id.til_payment_coupon_code, "FREEFILM");
        coupon.findViewById(R.id.bt_payment_coupon).performClick();
        // A code the server does not know is answered with a message in the sheet.
        assertEquals("The coupon code is not valid.", AppTestSupport.sheetMessage(coupon));
    }

    @Test
    public void aCarrierPaymentWaitsForItsConfirmationAndIsDeclined() {
        AppTestSupport.signInAs("viewer@example.com", "Viewer123");
        PaymentMobileActivity mobile = Robolectric.buildActivity(PaymentMobileActivity.class, new Intent()
                .putExtra("type_service", 2).putExtra("extraContentId", "m-northbound").putExtra("extraContentTitle", "Northbound")).setup().get();
        mobile.findViewById(R.id.cb_payment_mobile_preliminary_and_sales_contract).performClick();
        // Six digits are not a whole phone number, so the click sends no create-services request.
        type(mobile, R.id.et_payment_mobile_phone_number, "555123");
        mobile.findViewById(R.id.bt_payment_mobile_continue).performClick();
        assertFalse(requested("POST /config/create-services"));
        // a whole number typed and then cleared is no number
        type(mobile, R.id.et_payment_mobile_phone_number, "5551234567");
        // After the field is cleared, the number typed before must not be used.
        type(mobile, R.id.et_payment_mobile_phone_number, "");
        mobile.findViewById(R.id.bt_payment_mobile_continue).performClick();
        // Waits half a second of real time, so a request sent by the click would have reached the
        // log before the check.
        long end = System.currentTimeMillis() + 500;
        AppTestSupport.await(() -> System.currentTimeMillis() > end);
        assertFalse(requested("POST /config/create-services"));

        type(mobile, R.id.et_payment_mobile_phone_number, "5551234567");
        mobile.findViewById(R.id.bt_payment_mobile_continue).performClick();
        // The confirm screen is started for a result with request code 413.
        AppTestSupport.await(() -> shadowOf(mobile).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirmIntent = shadowOf(mobile).getNextStartedActivityForResult();
        assertEquals(413, confirmIntent.requestCode);
        PaymentMobileConfirmActivity confirm = Robolectric.buildActivity(PaymentMobileConfirmActivity.class, confirmIntent.intent).setup().get();
        // The confirm screen waits for the carrier, which declines; the message shows in its
        // sheet.
        assertEquals("The carrier declined the payment. No charge was made.", AppTestSupport.sheetMessage(confirm));
        // Dismissing the sheet finishes the confirm screen with RESULT_CANCELED.
        AppTestSupport.sheet(confirm).findViewById(R.id.button_negative).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
    }
}
