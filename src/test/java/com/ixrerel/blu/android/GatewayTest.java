/*
 * Drives AgwApi's asynchronous calls under Robolectric by turning each callback into a value. A
 * helper passes a callback that stores the first success, or the first non-null failure, in an
 * AtomicReference. It then blocks on AppTestSupport.await until that reference is filled. Tests
 * assert on the returned model or on the BaseResponseAgw error code, and read the SessionManager2
 * singleton to see what sign-in left behind. login has to run first in the later tests, because
 * verifyPin and the checkout test read the user id and profile from that session.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SPeriodType;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Profile;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.payload.VerifyPinPayload;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.api.AgwApi;
import backend.BackendServer;
import managers.SessionManager2;

/** The gateway layer against the stand-in backend: AgwApi's requests, its error path, the session it fills. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    @Before
    public void loadConfig() {
        // Runs before every test, ahead of any AgwApi call the test makes.
        AppTestSupport.loadConfig();
    }

    /**
     * Returns either the signed-in User or the BaseResponseAgw the gateway failed with, so each
     * test can assert on whichever arrived; email and password go in as StringBuilders because
     * that is what AgwApi.login takes.
     */
    private static Object login(String email, String password) {
        AtomicReference<Object> result = new AtomicReference<>();
        AgwApi.login(new StringBuilder(email), new StringBuilder(password), false, new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User user) {
                // compareAndSet keeps only the first answer, so a later callback can never
                // overwrite it.
                result.compareAndSet(null, user);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                // A null error is ignored, which leaves the reference empty so await goes on
                // waiting for a real answer.
                if (error != null) result.compareAndSet(null, error);
            }
        });
        Object answer = AppTestSupport.await(result);
        // Only a success waits for the profile switch; after a failure there is nothing further to
        // wait for.
        if (answer instanceof User) {
            // login goes on to switch to the owner's profile: let that answer arrive too
            AppTestSupport.await(() -> SessionManager2.getInstance().hasSelectedProfile());
        }
        return answer;
    }

    @Test
    public void loginSignsInAndTheSessionSurvivesARestart() throws Exception {
        Object result = login("demo@example.com", "Demo1234");
        assertTrue(String.valueOf(result), result instanceof User);
        SessionManager2 session = SessionManager2.getInstance();
        assertTrue(session.isOK());
        String userId = session.getUserID();
        String token = session.getAccessToken();
        assertNotNull(token);

        // a new process: the session is read back from its preferences
        Field instance = SessionManager2.class.getDeclaredField("instance");
        // The singleton field is private, so reflection is needed to clear it; nulling it makes
        // the next getInstance build a fresh manager.
        instance.setAccessible(true);
        instance.set(null, null);
        // Matching id and token show they were persisted, not merely held by the old instance.
        assertEquals(userId, SessionManager2.getInstance().getUserID());
        assertEquals(token, SessionManager2.getInstance().getAccessToken());

        SessionManager2.getInstance().clearSession();
        assertFalse(SessionManager2.getInstance().isOK());
    }

    @Test
    public void wrongPasswordIsRefusedAndNobodyIsSignedIn() {
        Object result = login("demo@example.com", "wrong-password");
        assertTrue(String.valueOf(result), result instanceof BaseResponseAgw);
        // The refusal comes through onFailure carrying the gateway's code, and isOK stays false.
        assertEquals("errors.invalidCredentials", ((BaseResponseAgw) result).getCode());
        assertFalse(SessionManager2.getInstance().isOK());
    }

    /**
     * Builds the payload from the session's user id, so a login must come first; returns "ok" on
     * success or the BaseResponseAgw on failure.
     */
    private static Object verifyPin(String profileId, String pin) {
        VerifyPinPayload payload = new VerifyPinPayload();
        payload.setUserId(SessionManager2.getInstance().getUserID());
        payload.setPin(pin);
        AtomicReference<Object> result = new AtomicReference<>();
        AgwApi.verifyPin(payload, profileId, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void ignored) {
                result.compareAndSet(null, "ok");
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                if (error != null) result.compareAndSet(null, error);
            }
        });
        return AppTestSupport.await(result);
    }

    @Test
    public void aLockedProfileOpensOnlyWithItsPin() {
        login("demo@example.com", "Demo1234");
        Profile locked = null;
        for (Profile p : SessionManager2.getInstance().getUser().getProfiles()) {
            // Keeps the last profile that has a PIN; assertNotNull below fails the test if the
            // account has none.
            if (p.hasPin()) locked = p;
        }
        assertNotNull(locked);
        // The wrong PIN must give ERROR_INVALID_PIN, and then the right one succeeds for the same
        // profile, so the outcome depends on the PIN alone.
        Object wrong = verifyPin(locked.getId(), "0000");
        assertTrue(String.valueOf(wrong), wrong instanceof BaseResponseAgw);
        assertEquals(BaseResponseAgw.ERROR_INVALID_PIN, ((BaseResponseAgw) wrong).getCode());
        assertEquals("ok", verifyPin(locked.getId(), "1234"));
    }

    /**
     * Generic form of the same pattern for calls whose success carries no value: the lambda
     * receives the recording callback and hands it to whichever AgwApi method it wraps.
     */
    private static Object voidCall(java.util.function.Consumer<BaseCallbackAgw<Void>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void ignored) {
                result.compareAndSet(null, "ok");
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                if (error != null) result.compareAndSet(null, error);
            }
        });
        return AppTestSupport.await(result);
    }

    /**
     * Fails the test, showing the result, when it is not an error; otherwise returns the error's
     * code.
     */
    private static String code(Object result) {
        assertTrue(String.valueOf(result), result instanceof BaseResponseAgw);
        return ((BaseResponseAgw) result).getCode();
    }

    @Test
    public void checkoutIsDeclinedAndOnlyASubscriptionEntitles() {
        login("demo@example.com", "Demo1234");
        String userId = SessionManager2.getInstance().getUserID();
        String profileId = SessionManager2.getInstance().getProfile().getId();

        // Every field of the checkout is filled, yet the answer expected is a decline, so no
        // subscription is created.
        Object checkout = voidCall(cb -> AgwApi.checkout(userId, "Demo User", "4111111111111111", "123", 12, 2030,
                1, false, null, null, null, "svod", SPeriodType.MONTHLY, PaymentType.CC, new ArrayList<>(), cb));
        assertEquals("errors.paymentDeclined", code(checkout));

        // the entitlement check before playback (AgwApi.updatePin: GET entitlement?id&profileId)
        assertEquals(BaseResponseAgw.ERROR_NO_ACTIVE_SUBSCRIPTION,
                code(voidCall(cb -> AgwApi.updatePin("m-harbour", profileId, cb))));
        // Gives the account a monthly subscription so the same check now succeeds; the finally
        // resets it to null so it does not carry into other tests.
        BackendServer.get().setSubscription("demo@example.com", "monthly");
        try {
            assertEquals("ok", voidCall(cb -> AgwApi.updatePin("m-harbour", profileId, cb)));
        } finally {
            BackendServer.get().setSubscription("demo@example.com", null);
        }
    }
}
