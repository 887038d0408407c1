/*
 * Robolectric tests of sign-in, registration, password reset, social sign-in, operator links and
 * token sharing, run against BackendServer. The tests work the real screens: they type into
 * TextInputLayouts, click views, follow the started intents with AppTestSupport.startedFrom, build
 * the next screen with open, and hand results back with receiveResult. The backend keeps its state
 * for the whole run. So tests take a mark in its request log before acting and check only what
 * came after, and they reset the captcha switches in finally blocks.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.managers.deeplink.DeepLinkManager;
import com.ixrerel.blu.android.providers.ProviderConfig;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.api.AgwApi;
import app.core.ArkoseVisibleHolder;
import app.ui.AuthFlow;
import app.ui.ContractPermissionDialog;
import backend.BackendServer;
import managers.SessionManager2;

/** Sign-in, register, password, social sign-in, operator link and token sharing, from the landing sheet on. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * Builds the activity class named in the intent's component, so the intent must be explicit.
     * The unchecked cast means a wrong T only fails where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for a fragment of that type whose view exists. When several match, the last in the
     * list wins.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        AtomicReference<T> found = new AtomicReference<>();
        AppTestSupport.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found.set(type.cast(f));
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** The message of the sheet the screen shows; its positive button closes it. */
    private static String sheet(FragmentActivity activity) {
        // Reads the message and then taps the positive button, idling so the sheet's action has
        // run before the test goes on.
        View view = fragment(activity, CustomBottomSheetDialogFragment.class).getView();
        String message = ((TextView) view.findViewById(R.id.textview_message)).getText().toString();
        view.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /**
     * Setting the EditText's text runs the screen's text watchers, as typing would.
     */
    private static void type(Activity activity, int field, String text) {
        ((TextInputLayout) activity.findViewById(field)).getEditText().setText(text);
    }

    /**
     * Null while the field shows no error; the tests use this to check validation.
     */
    private static CharSequence error(Activity activity, int field) {
        return ((TextInputLayout) activity.findViewById(field)).getError();
    }

    /** The landing screen with the auth sheet that "Sign In" (LOGIN) or "Sign Up" (REGISTER) opens. */
    private static AuthFlow authSheet(LandingActivity landing, int button) {
        landing.findViewById(button).performClick();
        return fragment(landing, AuthFlow.class);
    }

    private static LandingActivity landing() {
        // The config comes first because the landing screen reads it as it starts.
        AppTestSupport.loadConfig();
        return shown(Robolectric.buildActivity(LandingActivity.class).setup().get());
    }

    /** The landing once the products it shows have arrived (no answer is left to reach a later test). */
    private static LandingActivity shown(LandingActivity landing) {
        // The first item's text appears only once the landing's product answer has been handled.
        AppTestSupport.await(() -> ((TextView) landing.findViewById(R.id.tv_landing_first_item)).length() > 0);
        return landing;
    }

    /** Requests served from the mark on (the stand-in backend serves every test of this run). */
    private static List<String> requestsSince(int mark) {
        // mark is the log size taken before an action. With mark 40 and size 43, only the last
        // three requests are checked.
        List<String> log = BackendServer.get().requestLog();
        return log.subList(mark, log.size());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the click's posted work before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- 1 + 2: the auth sheet and e-mail sign-in ------------------------------------------------------------

    @Test
    public void anEmailSignInFromTheLandingSheetOpensTheProfilePicker() {
        LandingActivity landing = landing();
        View sheet = authSheet(landing, R.id.tv_landing_login).getView();
        // The TestApp device has Huawei services, so Apple and Facebook are offered here.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.cv_social_login_apple).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.cv_social_login_facebook).getVisibility());
        // a device with Huawei services and no Google services is offered no Google sign-in
        assertEquals(View.GONE, sheet.findViewById(R.id.cv_social_login_google).getVisibility());
        // The e-mail card starts LoginActivity from the landing screen.
        sheet.findViewById(R.id.cv_social_login_email).performClick();

        Intent loginIntent = AppTestSupport.startedFrom(landing);
        LoginActivity login = open(loginIntent);
        type(login, R.id.til_login_username, "demo@example.com");
        type(login, R.id.til_login_pw, "Demo1234");
        click(login, R.id.buttonLoginDoLogin);
        // The login screen finishes once the sign-in succeeded.
        AppTestSupport.await(login::isFinishing);
        List<String> log = BackendServer.get().requestLog();
        // lastIndexOf looks at this sign-in's entries, since earlier tests logged the same
        // requests. The IP lookup has to come before the login.
        assertTrue(log.lastIndexOf("GET /agw/get-user-ip") < log.lastIndexOf("POST /agw/v2/login"));
        assertEquals("demo@example.com", SessionManager2.getInstance().getUser().getEmail());

        // Given the login's OK result, the landing screen goes on to the profile picker.
        shadowOf(landing).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals(WhoWatchActivity.class.getName(), AppTestSupport.startedFrom(landing).getComponent().getClassName());
    }

    @Test
    public void loginChecksItsFieldsAndShowsWrongPasswordAndBlockedAccount() {
        AppTestSupport.loadConfig();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int mark = BackendServer.get().requestLog().size();
        // An address without a top-level domain and an empty password both fail the local checks,
        // so no login request is sent.
        type(login, R.id.til_login_username, "demo@example");
        click(login, R.id.buttonLoginDoLogin);
        assertNotNull(error(login, R.id.til_login_username));
        assertNotNull(error(login, R.id.til_login_pw));
        assertFalse(requestsSince(mark).contains("POST /agw/v2/login"));

        type(login, R.id.til_login_username, "demo@example.com");
        type(login, R.id.til_login_pw, "Wrong999");
        click(login, R.id.buttonLoginDoLogin);
        assertEquals("The e-mail address or password is incorrect.", sheet(login));

        type(login, R.id.til_login_username, "blocked@example.com");
        type(login, R.id.til_login_pw, "Blocked1");
        click(login, R.id.buttonLoginDoLogin);
        // The blocked account's sheet is read by hand because its positive button opens a page
        // instead of just closing.
        View blocked = fragment(login, CustomBottomSheetDialogFragment.class).getView();
        assertTrue(((TextView) blocked.findViewById(R.id.textview_message)).getText().toString().contains("suspended"));
        blocked.findViewById(R.id.button_positive).performClick();
        assertTrue(AppTestSupport.startedFrom(login).getDataString().endsWith("/web/login"));
        // The session holds no signed-in user after the blocked sign-in.
        assertFalse(SessionManager2.getInstance().getUser().isOK());

        // "Forgot E-mail" opens the web page that the config names
        click(login, R.id.buttonLoginForgotEmail);
        assertTrue(AppTestSupport.startedFrom(login).getDataString().endsWith("/web/forgot-email"));
    }

    /** The gateway asks for the captcha on the screen; the app reads that as it starts. */
    private static void captchaOn(String screen) {
        // The backend's Arkose switches and the screen list in the app config are both set. Then
        // InitActivity runs so the app reads them.
        BackendServer backend = BackendServer.get();
        backend.setArkoseVisible(true, false, true);
        backend.setAppConfigValue("captchaChoiceScreensArkose", List.of(Map.of("screenName", screen, "apiKey", "local-key")));
        AppTestSupport.startedFrom(Robolectric.buildActivity(InitActivity.class).setup().get());
        // the launcher's side load of the captcha switches may answer after it moved on
        AppTestSupport.await(() -> ArkoseVisibleHolder.getInstance().getArkoseVisible() != null
                && ArkoseVisibleHolder.getInstance().getArkoseVisible().isLogin());
    }

    /**
     * Switches the captcha off on the backend and in ArkoseVisibleHolder, so later tests of this
     * run start without it.
     */
    private static void captchaOff() {
        BackendServer.get().setArkoseVisible(false, false, false);
        BackendServer.get().setAppConfigValue("captchaChoiceScreensArkose", null);
        ArkoseVisibleHolder.getInstance().setArkoseVisible(null);
    }

    @Test
    public void whenTheCaptchaIsOnAndItsChallengeFailsTheLoginRunsAsFallback() {
        // The challenge fails in this environment; the login still goes through and stores the
        // failure marker as the Arkose token.
        captchaOn("LoginActivity");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.til_login_username, "demo@example.com");
            type(login, R.id.til_login_pw, "Demo1234");
            click(login, R.id.buttonLoginDoLogin);
            AppTestSupport.await(login::isFinishing);
            assertEquals("INTERNAL_ARKOSE_API_FAILED", SessionManager2.getInstance().getArkoseToken());
        } finally {
            captchaOff();
        }
    }

    // --- 3: register ----------------------------------------------------------------------------------------

    @Test
    public void registeringFromSignUpSignsInAndForwardsToPaymentThenTheTabShell() {
        LandingActivity landing = landing();
        authSheet(landing, R.id.bt_landing_register).getView().findViewById(R.id.cv_social_login_email).performClick();
        Intent registerIntent = AppTestSupport.startedFrom(landing);
        RegisterActivity register = open(registerIntent);
        type(register, R.id.til_create_account_name, "Ada Morrow");
        type(register, R.id.til_create_account_email, "ada.register@");
        // the domain suggestion completes the address
        register.domainSuggestionList.measure(0, 0);
        register.domainSuggestionList.layout(0, 0, 1000, 100);
        register.domainSuggestionList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_domain_suggestion).performClick();
        String email = ((TextInputLayout) register.findViewById(R.id.til_create_account_email)).getEditText().getText().toString();
        // Only checks that a domain was appended, not which one.
        assertTrue(email.startsWith("ada.register@") && email.length() > "ada.register@".length());
        type(register, R.id.til_create_account_pw, "Secret99");
        // Ticking the contact contract is what makes the e-mail communication permission true
        // below.
        click(register, R.id.cb_create_account_contact_contract);
        click(register, R.id.bt_create_account);

        Intent payment = AppTestSupport.startedFrom(register);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // Registration forwards to payment with type_service 0 and gives the landing screen an OK
        // result.
        assertEquals(0, payment.getIntExtra("type_service", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(email, SessionManager2.getInstance().getUser().getEmail());
        assertTrue(SessionManager2.getInstance().getUser().getCommunicationPermissions().isEmail());
        AppTestSupport.await(() -> SessionManager2.getInstance().hasSelectedProfile());

        // A new account already has a selected profile, so the landing screen goes straight to
        // MainActivity, not the picker.
        shadowOf(landing).receiveResult(registerIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), AppTestSupport.startedFrom(landing).getComponent().getClassName());
    }

    @Test
    public void registerRefusesAShortPasswordAndATakenEmailAndShowsItsContracts() {
        AppTestSupport.loadConfig();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int mark = BackendServer.get().requestLog().size();
        type(register, R.id.til_create_account_name, "Ada Morrow");
        type(register, R.id.til_create_account_email, "demo@example.com");
        // Three characters fail the local password check, so no register request is sent.
        type(register, R.id.til_create_account_pw, "abc");
        click(register, R.id.bt_create_account);
        assertNotNull(error(register, R.id.til_create_account_pw));
        assertFalse(requestsSince(mark).contains("POST /agw/register"));

        type(register, R.id.til_create_account_pw, "Secret99");
        click(register, R.id.bt_create_account);
        assertEquals("An account with this e-mail address already exists.", sheet(register));

        click(register, R.id.tv_create_account_membership_contract);
        // The membership contract opens in a dialog whose WebView loads the contracts page.
        WebView page = webView(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/web/contracts?name=membership&platform="));
    }

    // --- 4: forgot password ---------------------------------------------------------------------------------

    @Test
    public void forgotPasswordMailsTheLinkAndGivesTheAddressBackToLogin() {
        AppTestSupport.loadConfig();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The address typed on the login screen is carried over to the forgot-password screen.
        type(login, R.id.til_login_username, "demo@example.com");
        click(login, R.id.buttonLoginForgotPw);
        Intent forgotIntent = AppTestSupport.startedFrom(login);
        ForgotPasswordActivity forgot = open(forgotIntent);
        assertEquals("demo@example.com", forgot.emailInputLayout.getEditText().getText().toString());
        // The count before the send is the index the new mail will have.
        int mails = BackendServer.get().mails().size();
        click(forgot, R.id.bt_forgot_password_send);
        // Closing the success sheet finishes the screen.
        sheet(forgot);
        assertTrue(BackendServer.get().mails().get(mails).startsWith("demo@example.com password-reset "));
        assertTrue(forgot.isFinishing());

        // The result intent gives the address back, and the login field shows it.
        shadowOf(login).receiveResult(forgotIntent, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        assertEquals("demo@example.com", ((TextInputLayout) login.findViewById(R.id.til_login_username)).getEditText().getText().toString());
    }

    @Test
    public void forgotPasswordRefusesAnEmptyFieldAndAnUnknownAddress() {
        AppTestSupport.loadConfig();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        int mark = BackendServer.get().requestLog().size();
        // An empty field fails locally, so no reset request is sent.
        click(forgot, R.id.bt_forgot_password_send);
        assertNotNull(forgot.emailInputLayout.getError());
        assertFalse(requestsSince(mark).contains("POST /agw/v2/forgot-password"));

        type(forgot, R.id.til_forgot_password_email, "nobody@example.com");
        click(forgot, R.id.bt_forgot_password_send);
        // the failure sheet's positive button sends again: it is closed with Cancel
        View failure = fragment(forgot, CustomBottomSheetDialogFragment.class).getView();
        assertEquals("No account is registered with this e-mail address.",
                ((TextView) failure.findViewById(R.id.textview_message)).getText().toString());
        failure.findViewById(R.id.button_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel closes only the sheet; the screen stays open for another address.
        assertFalse(forgot.isFinishing());

        // with the captcha on, its failed challenge sends the request as a check only: no mail goes out
        captchaOn("ForgotPasswordActivity");
        try {
            int mails = BackendServer.get().mails().size();
            type(forgot, R.id.til_forgot_password_email, "demo@example.com");
            click(forgot, R.id.bt_forgot_password_send);
            assertEquals("We have sent a password reset link to your e-mail address.", sheet(forgot));
            // The success sheet is shown even though no mail is sent; the token holds the failure
            // marker.
            assertEquals("INTERNAL_ARKOSE_API_FAILED", SessionManager2.getInstance().getArkoseToken());
            assertEquals(mails, BackendServer.get().mails().size());
        } finally {
            captchaOff();
        }
    }

    // --- 5 + 6: social sign-in and linking a social account ------------------------------------------------

    private static WebView webView(Dialog dialog) {
        // Searches the dialog's whole view tree, from the decor view down.
        return webView(dialog.getWindow().getDecorView());
    }

    /**
     * Depth first; returns the first WebView found, or null when there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps "Sign in with Apple"; Apple's page, shown in the app's WebView, then posts its form to the redirect
     * URL: the app's bridge gets the fields (the state of this attempt unless another is given).
     */
    private static void signInWithApple(LandingActivity landing, String state, String code, String email) throws Exception {
        // The Apple card opens the provider's authorize page in a dialog WebView.
        authSheet(landing, R.id.tv_landing_login).getView().findViewById(R.id.cv_social_login_apple).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = webView(ShadowDialog.getLatestDialog());
        Uri authorize = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("appleid.apple.com", authorize.getHost());
        // The user field is JSON encoded as a string inside the outer JSON. It is left out when
        // email is null.
        String user = email == null ? "" : ",\"user\":\"{\\\"email\\\":\\\"" + email + "\\\",\\\"name\\\":{\\\"firstName\\\":\\\"Ada\\\",\\\"lastName\\\":\\\"Lind\\\"}}\"";
        // With state "s1", code "c" and no email, the fields are {"state":"s1","code":"c"}.
        // Passing null reuses the state from the authorize URL, so only a non-null state stands
        // for a different attempt.
        String fields = "{\"state\":\"" + (state != null ? state : authorize.getQueryParameter("state")) + "\",\"code\":\"" + code + "\"" + user + "}";
        // The method is called through the WebView's JavaScript bridge by reflection, as the
        // page's script would. setAccessible allows a bridge class that is not public.
        Object bridge = shadowOf(page).getJavascriptInterface("FormInterceptorInterface");
        Method post = bridge.getClass().getMethod("processFormData", String.class);
        post.setAccessible(true);
        post.invoke(bridge, fields);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewAppleAccountIsCreatedAskedForPermissionsAndForwardedToPayment() throws Exception {
        LandingActivity landing = landing();
        signInWithApple(landing, null, "apple-sub-new", "ada.apple@example.com");
        // A new Apple account is signed in first and then asked for its communication permissions.
        View permissions = fragment(landing, ContractPermissionDialog.class).getView();
        assertEquals("ada.apple@example.com", SessionManager2.getInstance().getUser().getEmail());
        permissions.findViewById(R.id.cv_contract_permission_confirm).performClick();

        // Confirming sends the permissions and forwards to payment.
        Intent payment = AppTestSupport.startedFrom(landing);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(BackendServer.get().requestLog().contains("POST /agw/update-communication-permissions"));
        // Even a cancelled payment lets the landing screen go on to the profile picker.
        shadowOf(landing).receiveResult(payment, Activity.RESULT_CANCELED, null);
        assertEquals(WhoWatchActivity.class.getName(), AppTestSupport.startedFrom(landing).getComponent().getClassName());

        // declining the permissions forwards to payment too
        SessionManager2.getInstance().clearSession();
        LandingActivity next = landing();
        signInWithApple(next, null, "apple-sub-declines", "bo.apple@example.com");
        fragment(next, ContractPermissionDialog.class).getView().findViewById(R.id.tv_contract_permission_cancel).performClick();
        assertEquals(PaymentActivity.class.getName(), AppTestSupport.startedFrom(next).getComponent().getClassName());
    }

    @Test
    public void socialSignInRefusesAForeignAnswerAndTheCancelledProviders() throws Exception {
        LandingActivity landing = landing();
        int mark = BackendServer.get().requestLog().size();
        // a form of another attempt
        signInWithApple(landing, "another-attempt", "apple-sub-other", "other@example.com");
        // A form whose state does not match this attempt is refused with the generic error.
        assertEquals("An unexpected error occurred. Please try again.", sheet(landing));
        // the provider's window closed without an answer
        AuthFlow auth = fragment(landing, AuthFlow.class);
        auth.getView().findViewById(R.id.cv_social_login_apple).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the provider's dialog stands for the window closing without an answer.
        ShadowDialog.getLatestDialog().cancel();
        // the Facebook SDK's own cancel path: its login activity comes back cancelled
        auth.getView().findViewById(R.id.cv_social_login_facebook).performClick();
        Intent facebook = AppTestSupport.startedFrom(landing);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // Facebook's login activity comes back cancelled.
        shadowOf(landing).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After all three failures the sheet is still there, nobody is signed in and no
        // social-login request was sent.
        assertTrue(auth.isAdded());
        assertFalse(SessionManager2.getInstance().getUser().isOK());
        assertFalse(requestsSince(mark).contains("POST /agw/social-login"));
    }

    /**
     * Makes this test's device one with Google Play services (TestApp's is a Huawei one): Play services and the Play
     * Store installed, signed with the certificate by which Play services' own library knows Google's packages.
     */
    private static void installGooglePlayServices() throws Exception {
        // Reads the certificate bytes by reflection from Play services' library: the first element
        // of the static array zza in class zzm, passed through the zzf method of class zzj.
        java.lang.reflect.Field known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        known.setAccessible(true);
        Method certificate = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        certificate.setAccessible(true);
        Signature google = new Signature((byte[]) certificate.invoke(((Object[]) known.get(null))[0]));
        // Both packages get that signature, so the library sees an installed Play services and
        // Play Store.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo services = new PackageInfo();
            services.packageName = name;
            services.versionCode = 240_000_000; // a current release
            services.signatures = new Signature[]{google};
            shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(services);
        }
    }

    @Test
    public void onADeviceWithGooglePlayServicesGoogleIsOfferedAndItsFailedSignInStaysOnTheSheet() throws Exception {
        installGooglePlayServices();
        LandingActivity landing = landing();
        int mark = BackendServer.get().requestLog().size();
        AuthFlow auth = authSheet(landing, R.id.tv_landing_login);
        View google = auth.getView().findViewById(R.id.cv_social_login_google);
        assertEquals(View.VISIBLE, google.getVisibility());
        // The tap starts the One Tap request, which goes to Play services' sign-in service.
        google.performClick();
        // One Tap asks Play services' sign-in service, which no device here has: the SDK fails the request
        // (API_UNAVAILABLE), and GoogleLogin leaves the user on the sheet
        AppTestSupport.await(() -> shadowOf(landing.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> "com.google.android.gms.auth.api.identity.service.signin.START".equals(i.getAction())));
        // One second of device time lets the SDK's failure reach GoogleLogin.
        AppTestSupport.passTime(1000);
        assertTrue(auth.isAdded());
        // No activity was started for a result; the user stays on the sheet.
        assertNull(shadowOf(landing).getNextStartedActivityForResult());
        assertFalse(SessionManager2.getInstance().getUser().isOK());
        assertFalse(requestsSince(mark).contains("POST /agw/social-login"));
    }

    @Test
    public void anAppleAccountWithARegisteredEmailIsLinkedAfterThePasswordAndThenSignsInByItself() throws Exception {
        LandingActivity landing = landing();
        signInWithApple(landing, null, "apple-sub-demo", "demo@example.com");
        // An Apple account whose e-mail is already registered leads to SocialMatchActivity, which
        // asks for that account's password.
        Intent matchIntent = AppTestSupport.startedFrom(landing);
        SocialMatchActivity match = open(matchIntent);
        assertEquals("demo@example.com", ((TextView) match.findViewById(R.id.tv_social_match_email)).getText().toString());
        type(match, R.id.til_social_match_pw, "Wrong999");
        click(match, R.id.bt_social_match_continue);
        assertEquals("The e-mail address or password is incorrect.", sheet(match));
        type(match, R.id.til_social_match_pw, "Demo1234");
        click(match, R.id.bt_social_match_continue);
        AppTestSupport.await(match::isFinishing);
        // The correct password links the accounts, and the screen finishes with OK.
        assertEquals(Activity.RESULT_OK, shadowOf(match).getResultCode());
        assertTrue(BackendServer.get().requestLog().contains("POST /agw/social-match"));
        shadowOf(landing).receiveResult(matchIntent, Activity.RESULT_OK, null);
        assertEquals(WhoWatchActivity.class.getName(), AppTestSupport.startedFrom(landing).getComponent().getClassName());

        // the linked Apple account now signs in by itself, without its e-mail
        SessionManager2.getInstance().clearSession();
        LandingActivity again = landing();
        // With no e-mail in the form, the linked subject alone signs in as the demo account.
        signInWithApple(again, null, "apple-sub-demo", null);
        assertEquals(WhoWatchActivity.class.getName(), AppTestSupport.startedFrom(again).getComponent().getClassName());
        assertEquals("demo@example.com", SessionManager2.getInstance().getUser().getEmail());
    }

    // --- 7: operator sign-in by link ------------------------------------------------------------------------

    @Test
    public void anOperatorLinkSignsTheGuestInAndStartsTheAppAgain() {
        // An explicit ACTION_VIEW intent for InitActivity, carrying the operator token and user id
        // in its query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.streamapp.example/operator-login?token=op-demo-7f3a&userid=7"))
                .setClassName("com.ixrerel.blu.android", InitActivity.class.getName());
        Activity init = Robolectric.buildActivity(InitActivity.class, link).setup().get();
        // A guest is first sent to the video landing, whose next button leads to the landing
        // screen.
        Activity video = open(AppTestSupport.startedFrom(init));
        video.findViewById(R.id.bt_video_landing_next).performClick();
        LandingActivity landing = shown(open(AppTestSupport.startedFrom(video)));

        // The landing screen signs the link's user in and starts InitActivity again.
        Intent restart = AppTestSupport.startedFrom(landing);
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("demo@example.com", SessionManager2.getInstance().getUser().getEmail());
        assertTrue(BackendServer.get().requestLog().contains("GET /agw/get-user-info"));
    }

    @Test
    public void anOperatorLinkForAnotherUserAsksFirstThenSignsThatUserIn() {
        AppTestSupport.loadConfig();
        AtomicBoolean done = new AtomicBoolean();
        // The failure callback is empty, so a failed login only fails through the 10 s timeout of
        // the wait below.
        AgwApi.login(new StringBuilder("demo@example.com"), new StringBuilder("Demo1234"), false,
                new BaseCallbackAgw<User>() {
                    @Override
                    public void onSuccess(User user) {
                        done.set(true);
                    }

                    @Override
                    public void onFailure(BaseResponseAgw error) {
                    }
                });
        AppTestSupport.await(() -> done.get() && SessionManager2.getInstance().hasSelectedProfile());
        // The link names another user than the one signed in, so MainActivity asks before it
        // switches.
        DeepLinkManager.getInstance()
                .setDeepLink(Uri.parse("https://www.streamapp.example/operator-login?token=op-lena-51c0&userid=lena"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ask = fragment(main, CustomBottomSheetDialogFragment.class).getView();
        // Confirming signs that user in and restarts from InitActivity with no profile selected.
        ask.findViewById(R.id.button_positive).performClick();

        Intent restart = AppTestSupport.startedFrom(main);
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("lena@example.com", SessionManager2.getInstance().getUser().getEmail());
        assertFalse(SessionManager2.getInstance().hasSelectedProfile());
    }

    // --- 8: the token-sharing provider ----------------------------------------------------------------------

    /** Installs an app of the given signing certificate, as the caller of the provider. */
    private static void installCaller(String packageName, byte[] certificate) {
        // SigningInfo is made through Robolectric's Shadow API, and its signatures are set on its
        // shadow.
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signing).setSignatures(new Signature[]{new Signature(certificate)});
        PackageInfo caller = new PackageInfo();
        caller.packageName = packageName;
        caller.signingInfo = signing;
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(caller);
    }

    /**
     * The calling package set on the provider's shadow is what the provider checks. null comes
     * back when it refuses.
     */
    private static Cursor queryAs(String packageName) {
        Uri tokens = Uri.parse(ProviderConfig.baseUri() + "/authtoken");
        shadowOf(ShadowContentResolver.getProvider(tokens)).setCallingPackage(packageName);
        return ApplicationProvider.getApplicationContext().getContentResolver().query(tokens, null, null, null, null);
    }

    @Test
    public void theTokenProviderAnswersOnlyAppsOfTheSameSigner() {
        ContentResolver resolver = ApplicationProvider.getApplicationContext().getContentResolver();
        Uri tokens = Uri.parse(ProviderConfig.baseUri() + "/authtoken");
        ContentValues values = new ContentValues();
        values.put("access_token", "at-shared");
        values.put("refresh_token", "rt-shared");
        // The insert answers with the provider's /token URI.
        assertEquals(ProviderConfig.baseUri() + "/token", resolver.insert(tokens, values).toString());

        // The sibling is signed with the certificate stored in the app's signature string
        // resource, and is given both tokens.
        installCaller("com.ixrerel.blu.sibling",
                Base64.decode(ApplicationProvider.getApplicationContext().getString(R.string.signature), Base64.DEFAULT));
        try (Cursor sibling = queryAs("com.ixrerel.blu.sibling")) {
            assertTrue(sibling.moveToFirst());
            assertEquals("at-shared", sibling.getString(sibling.getColumnIndexOrThrow("access_token")));
            assertEquals("rt-shared", sibling.getString(sibling.getColumnIndexOrThrow("refresh_token")));
        }
        // A caller with any other certificate gets no cursor at all.
        installCaller("com.other.reader", new byte[]{1, 2, 3, 4});
        assertNull(queryAs("com.other.reader"));

        // The delete reports one row removed, yet a later query still returns a row whose first
        // column is empty.
        assertEquals(1, resolver.delete(tokens, null, null));
        try (Cursor cleared = queryAs("com.ixrerel.blu.sibling")) {
            assertTrue(cleared.moveToFirst());
            assertEquals("", cleared.getString(0));
        }
    }
}
