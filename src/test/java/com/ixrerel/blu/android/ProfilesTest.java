/*
 * Drives the profile screens end to end under Robolectric against BackendServer. Each test signs
 * in through AppTestSupport and walks from the launcher into the WhoWatchActivity picker. It then
 * clicks tiles and buttons and checks either the Intent a screen started or state read back
 * through AgwApi and SessionManager2. Started screens are not launched on their own, so open
 * builds each started Intent by hand, and returnResult plays back the startActivityForResult round
 * trip. Mail checks count mails() before acting and then search only the newer entries, so earlier
 * mails cannot satisfy them.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Profile;
import com.ixrerel.blu.android.retrofitagw.model.Profiles;
import com.ixrerel.blu.android.retrofitagw.payload.CreateProfilePayload;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.api.AgwApi;
import backend.BackendServer;
import managers.SessionManager2;

/** Profiles: the picker the launcher opens for a signed-in user, PINs, the password gate, edits, parental control. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Checking the target class first makes a wrong navigation fail here with both class names,
     * not later with a cast or a missing view; setup() runs create, start and resume so the views
     * exist.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signed in, the launcher opens the picker; returned once it shows the account's profiles and has loaded. */
    private static WhoWatchActivity picker(String email, String password) {
        // InitActivity is the launcher; once signed in it starts the picker, and startedFrom hands
        // over that Intent so open can launch it.
        AppTestSupport.signInAs(email, password);
        WhoWatchActivity picker = open(WhoWatchActivity.class, AppTestSupport.startedFrom(Robolectric.buildActivity(InitActivity.class).setup().get()));
        RecyclerView members = picker.findViewById(R.id.rv_family_members);
        // More than one item is required because a single tile does not yet show the account's
        // profiles.
        AppTestSupport.await(() -> members.getAdapter().getItemCount() > 1);
        AppTestSupport.settle();
        return picker;
    }

    /**
     * The tests expect this account to hold Demo and Kid without a PIN and Private with the PIN
     * 1234.
     */
    private static WhoWatchActivity picker() {
        return picker("demo@example.com", "Demo1234");
    }

    /** A view of the named profile's tile (memberLyt: the tile, editLyt: its edit layer), or null. */
    private static View tileOrNull(WhoWatchActivity picker, String name, int id) {
        RecyclerView members = picker.findViewById(R.id.rv_family_members);
        // Robolectric does not lay out views by itself, so without an exact measure and layout the
        // RecyclerView binds no children and getChildCount stays zero; 1080 by 4000 is large
        // enough for every tile to be bound at once.
        members.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 1080, 4000); // every tile in view
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            // contentEquals compares the name with the CharSequence as shown, so a spanned or
            // builder text still matches.
            if (name.contentEquals(((TextView) row.findViewById(R.id.member_full_name)).getText())) return row.findViewById(id);
        }
        return null;
    }

    private static View tile(WhoWatchActivity picker, String name, int id) {
        // The lookup runs again after the wait because the predicate can only report success, not
        // hand back the view.
        AppTestSupport.await(() -> tileOrNull(picker, name, id) != null);
        return tileOrNull(picker, name, id);
    }

    private static String string(int id) {
        // Expected texts come from App's localized resources, so they match the language the app
        // displays rather than the test context's default.
        return com.ixrerel.blu.android.application.App.getInstance().getLocalizedResources().getString(id);
    }

    /**
     * Used for calls whose outcome the test does not wait on; both callbacks drop their argument.
     */
    private static BaseCallbackAgw<Void> ignored() {
        return new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
            }
        };
    }

    /**
     * Polls the fragment manager until a CustomBottomSheetDialogFragment with a created view
     * appears, and returns the first such sheet; the view check skips a sheet that has been added
     * but not yet inflated.
     */
    private static View sheet(FragmentActivity activity) {
        AtomicReference<Fragment> sheet = new AtomicReference<>();
        AppTestSupport.await(() -> {
            activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CustomBottomSheetDialogFragment && f.getView() != null).findFirst().ifPresent(sheet::set);
            return sheet.get() != null;
        });
        return sheet.get().getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        // A field id may name a TextInputLayout or the EditText itself, so the layout is unwrapped
        // to its inner EditText before the text is set.
        View v = activity.findViewById(id);
        ((EditText) (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : v)).setText(text);
    }

    /**
     * Each call asks the server again, so assertions see the saved state rather than the list the
     * picker holds.
     */
    private static List<Profile> profiles() {
        AtomicReference<Profiles> profiles = new AtomicReference<>();
        AgwApi.getProfiles2(new BaseCallbackAgw<Profiles>() {
            @Override
            public void onSuccess(Profiles response) {
                profiles.set(response);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
            }
        });
        return AppTestSupport.await(profiles).getProfileList();
    }

    private static Profile profile(String name) {
        // Returns null when no profile has that name, so callers that chain getId need the name to
        // exist.
        return profiles().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** Waits until the screen has finished, then hands its result to the screen that asked for it. */
    private static void returnResult(Activity from, Intent request, Activity to) {
        // The result code and data are only final once the screen has called finish; receiveResult
        // then hands them to the receiver's onActivityResult under the same request Intent, so its
        // request code matches.
        AppTestSupport.await(from::isFinishing);
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The first mail of that kind ("pin-reset", "password-reset") the server sends from index `from` on: "to kind token...". */
    private static String mailFrom(int from, String kind) {
        AtomicReference<String> mail = new AtomicReference<>();
        AppTestSupport.await(() -> {
            List<String> mails = BackendServer.get().mails();
            for (int i = from; i < mails.size(); i++) if (mails.get(i).contains(" " + kind + " ")) mail.set(mails.get(i));
            return mail.get() != null;
        });
        return mail.get();
    }

    private static int mails() {
        return BackendServer.get().mails().size();
    }

    /**
     * done holds the name on success or the error object on failure, so a failed create makes the
     * assertEquals below print the error instead of hanging; the new id is read back by name.
     */
    private static String newProfile(String name) {
        CreateProfilePayload payload = new CreateProfilePayload();
        payload.setName(name);
        payload.setType("adult");
        AtomicReference<Object> done = new AtomicReference<>();
        AgwApi.createProfile(payload, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void response) {
                done.set(name);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                done.set(error);
            }
        });
        assertEquals(name, AppTestSupport.await(done));
        return profile(name).getId();
    }

    // --- 1. Who's watching --------------------------------------------------------------------

    @Test
    public void anOpenProfileOpensTheTabShellWithItAndALockedOneAsksForItsPin() {
        // Private has a PIN, so its tile starts EnterPinActivity carrying the profile's id, while
        // Demo opens the tab shell directly and picking it leaves a token refresh in the request
        // log.
        WhoWatchActivity picker = picker();
        tile(picker, "Private", R.id.memberLyt).performClick();
        Intent pin = AppTestSupport.startedFrom(picker);
        assertEquals(EnterPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(profile("Private").getId(), pin.getStringExtra("PROFILE_ID"));

        tile(picker, "Demo", R.id.memberLyt).performClick();
        open(MainActivity.class, AppTestSupport.startedFrom(picker));
        assertEquals("Demo", SessionManager2.getInstance().getCurrentProfile().getFullName());
        assertTrue(BackendServer.get().requestLog().contains("POST /agw/refresh-token"));
    }

    @Test
    public void theKidsProfileIsPickedInChildMode() {
        WhoWatchActivity picker = picker();
        tile(picker, "Kid", R.id.memberLyt).performClick();
        open(MainActivity.class, AppTestSupport.startedFrom(picker));
        assertEquals("Kid", SessionManager2.getInstance().getCurrentProfile().getFullName());
        assertTrue(SessionManager2.getInstance().isChildProfileEnabled());
    }

    @Test
    public void anAgreementToApproveIsShownOnThePickerAndApproved() {
        // This account has an agreement waiting, which the picker shows as a dialog.
        WhoWatchActivity picker = picker("terms@example.com", "Terms1234");
        AtomicReference<Dialog> dialog = new AtomicReference<>();
        AppTestSupport.await(() -> {
            // Each poll idles the main looper 100 ms so delayed work that shows the dialog can
            // run; requiring okay_btn tells the agreement dialog apart from any other latest
            // dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog.set(ShadowDialog.getLatestDialog());
            return dialog.get() != null && dialog.get().isShowing() && dialog.get().findViewById(R.id.okay_btn) != null;
        });
        dialog.get().findViewById(R.id.okay_btn).performClick();
        AppTestSupport.await(() -> BackendServer.get().requestLog().contains("POST /agw/agreement-approve"));
        assertFalse(dialog.get().isShowing());
    }

    @Test
    public void editModeShowsTheEditLayerAndAnOpenProfileAsksForTheAccountPassword() {
        WhoWatchActivity picker = picker();
        // Manage profiles switches the picker into edit mode, shown by bt_okay; a tile's edit
        // layer then sends an open profile to the password gate and a locked one to its PIN
        // screen.
        picker.findViewById(R.id.bt_manage_profiles).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bt_okay).getVisibility());
        tile(picker, "Demo", R.id.editLyt).performClick();
        assertEquals(ProfileLockPassActivity.class.getName(), AppTestSupport.startedFrom(picker).getComponent().getClassName());
        tile(picker, "Private", R.id.editLyt).performClick();
        assertEquals(EnterPinActivity.class.getName(), AppTestSupport.startedFrom(picker).getComponent().getClassName());

        // Leaving edit mode hides the edit layer on every tile again.
        picker.findViewById(R.id.bt_okay).performClick();
        assertEquals(View.GONE, tile(picker, "Demo", R.id.editLyt).getVisibility());
    }

    // --- 2. Enter PIN --------------------------------------------------------------------------

    @Test
    public void aWrongPinShowsTheErrorAndTheRightOneOpensTheProfile() {
        WhoWatchActivity picker = picker();
        tile(picker, "Private", R.id.memberLyt).performClick();
        Intent request = AppTestSupport.startedFrom(picker);
        EnterPinActivity pin = open(EnterPinActivity.class, request);

        // A wrong PIN shows pin_error and hides the confirm button, so a second try must start
        // with new input.
        type(pin, R.id.profilePinView, "1111");
        pin.findViewById(R.id.bt_confirm_selected).performClick();
        AppTestSupport.await(() -> pin.findViewById(R.id.pin_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pin.findViewById(R.id.bt_confirm_selected).getVisibility());

        pin.findViewById(R.id.profilePinView).performClick();
        type(pin, R.id.profilePinView, "1234");
        pin.findViewById(R.id.bt_confirm_selected).performClick();
        // The picker reacts to the PIN screen's result by starting the tab shell with the unlocked
        // profile.
        returnResult(pin, request, picker);
        open(MainActivity.class, AppTestSupport.startedFrom(picker));
        assertEquals("Private", SessionManager2.getInstance().getCurrentProfile().getFullName());
    }

    @Test
    public void forgotPinMailsAResetLinkForTheProfile() {
        WhoWatchActivity picker = picker();
        tile(picker, "Private", R.id.memberLyt).performClick();
        EnterPinActivity pin = open(EnterPinActivity.class, AppTestSupport.startedFrom(picker));
        // Counting first means only mails sent by this step are searched below.
        int before = mails();
        pin.findViewById(R.id.forgot_pin).performClick();
        sheet(pin).findViewById(R.id.button_positive).performClick();
        assertTrue(mailFrom(before, "pin-reset").contains(profile("Private").getId()));
        // After the mail is sent the sheet shows the success title.
        assertEquals(string(R.string.pin_send_success_title), text(sheet(pin), R.id.textview_title));
    }

    // --- 3. PIN-reset link ---------------------------------------------------------------------

    private static InitActivity startWithLink(String link) {
        // An ACTION_VIEW Intent carries the link the way the system delivers an opened link, so
        // InitActivity takes its deep-link path.
        return Robolectric.buildActivity(InitActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void theMailedLinkResetsThePinAndItCanBeSetAgain() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        String id = profile("Private").getId();
        int before = mails();
        // Whatever triggers it, the test expects a pin-reset mail for this profile after this
        // call.
        AgwApi.removeDevice(id, ignored());
        String mail = mailFrom(before, "pin-reset");
        String token = mail.substring(mail.lastIndexOf(' ') + 1);

        // InitActivity hands the link on to the picker, which shows the reset's outcome in a sheet
        // and leaves the profile with no PIN.
        InitActivity init = startWithLink("https://www.streamapp.example/pinimi-unuttum?verifytoken=" + token + "&profileid=" + id);
        WhoWatchActivity picker = open(WhoWatchActivity.class, AppTestSupport.startedFrom(init));
        assertEquals(string(R.string.pin_reset_success_message), text(sheet(picker), R.id.textview_message));
        assertFalse(profile("Private").hasPin());

        // set again, as the edit screen does it
        CreateProfileLockActivity lock = open(CreateProfileLockActivity.class, new Intent(picker, CreateProfileLockActivity.class)
                .putExtra("profileLockType", true).putExtra("PROFILE_ID", id));
        type(lock, R.id.profilePinView, "1234");
        lock.findViewById(R.id.bt_confirm_selected).performClick();
        AppTestSupport.await(lock::isFinishing);
        assertTrue(profile("Private").hasPin());
    }

    /**
     * The token "used" is not accepted, so the picker shows the failure sheet; its positive button
     * mails a new link while the PIN stays set.
     */
    @Test
    public void aLinkThatIsNoLongerValidOffersToSendANewOne() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        String id = profile("Private").getId();
        WhoWatchActivity picker = open(WhoWatchActivity.class,
                AppTestSupport.startedFrom(startWithLink("https://www.streamapp.example/pinimi-unuttum?verifytoken=used&profileid=" + id)));
        View failed = sheet(picker);
        assertEquals(string(R.string.pin_reset_fail_title), text(failed, R.id.textview_title));
        int before = mails();
        failed.findViewById(R.id.button_positive).performClick();
        assertTrue(mailFrom(before, "pin-reset").contains(id));
        assertTrue(profile("Private").hasPin());
    }

    // --- 4. Add a profile ----------------------------------------------------------------------

    @Test
    public void anAddedProfileShowsInThePicker() {
        WhoWatchActivity picker = picker();
        // The add tile is found by its localized label, like any profile tile.
        tile(picker, string(R.string.add_profile), R.id.memberLyt).performClick();
        Intent request = AppTestSupport.startedFrom(picker);
        ProfileCreateActivity create = open(ProfileCreateActivity.class, request);

        // a blank name leaves only the inactive button
        type(create, R.id.etProfileName, "   ");
        assertEquals(View.GONE, create.findViewById(R.id.bt_change_selected).getVisibility());
        type(create, R.id.etProfileName, "Guest");
        ((CompoundButton) create.findViewById(R.id.sw_child_control)).setChecked(true);
        create.findViewById(R.id.bt_change_selected).performClick();
        returnResult(create, request, picker);

        tile(picker, "Guest", R.id.memberLyt);
        assertTrue(profile("Guest").isChild());
        AgwApi.cancelSubscription(profile("Guest").getId(), ignored());
    }

    // --- 5. Edit a profile ---------------------------------------------------------------------

    /** The edit screen of the named profile, opened as the picker opens it for a profile without a PIN. */
    private static ProfileEditActivity edit(WhoWatchActivity picker, String name) {
        tile(picker, name, R.id.memberLyt); // the list is the current one before edit mode starts
        picker.findViewById(R.id.bt_manage_profiles).performClick();
        tile(picker, name, R.id.editLyt).performClick();
        Intent gate = AppTestSupport.startedFrom(picker);
        // The password gate's OK result is delivered by hand with isSuccessProfilePin set, so the
        // picker goes on to start the edit screen without running ProfileLockPassActivity.
        shadowOf(picker).receiveResult(gate, Activity.RESULT_OK, new Intent().putExtra("isSuccessProfilePin", true));
        return open(ProfileEditActivity.class, AppTestSupport.startedFrom(picker));
    }

    @Test
    public void aProfileIsRenamedWithANewAvatarThenDeleted() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        String id = newProfile("Editme");
        WhoWatchActivity picker = picker();
        ProfileEditActivity edit = edit(picker, "Editme");

        edit.findViewById(R.id.tv_profile_view).performClick();
        Intent request = AppTestSupport.startedFrom(edit);
        ChooseProfileActivity avatars = open(ChooseProfileActivity.class, request);
        RecyclerView list = avatars.findViewById(R.id.rv_profile_avatars);
        AppTestSupport.await(() -> list.getAdapter().getItemCount() > 1);
        // measure(0, 0) passes UNSPECIFIED specs; the layout then binds the avatar rows so
        // getChildAt(1), the second avatar, can be clicked, and later the test expects "avatar-2".
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(1).findViewById(R.id.avatarLyt).performClick();
        avatars.findViewById(R.id.bt_change_selected).performClick();
        returnResult(avatars, request, edit);

        // a name of blanks is refused by the screen
        type(edit, R.id.etProfileName, "   ");
        edit.findViewById(R.id.bt_change_selected).performClick();
        // The error is looked up from the decor view, so the whole window is searched, not only
        // the content view.
        assertEquals(string(R.string.enter_profile_name), text(edit.getWindow().getDecorView(), R.id.input_error));
        type(edit, R.id.etProfileName, "Edited");
        edit.findViewById(R.id.bt_change_selected).performClick();
        // The edit screen was started by the picker, so its own Intent is the request the picker
        // expects.
        returnResult(edit, edit.getIntent(), picker);
        assertEquals("avatar-2", profile("Edited").getImage());

        edit = edit(picker, "Edited");
        edit.findViewById(R.id.lyt_delete_profile).performClick();
        // Delete asks for confirmation in a sheet; once the screen finishes, the id is gone from
        // the server's list.
        sheet(edit).findViewById(R.id.button_positive).performClick();
        AppTestSupport.await(edit::isFinishing);
        assertTrue(profiles().stream().noneMatch(p -> p.getId().equals(id)));
    }

    @Test
    public void aPinOfFourDigitsIsSetFromTheEditScreen() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        String id = newProfile("Lockme");
        WhoWatchActivity picker = picker();
        ProfileEditActivity edit = edit(picker, "Lockme");
        edit.findViewById(R.id.create_profile_pin).performClick();
        Intent request = AppTestSupport.startedFrom(edit);
        CreateProfileLockActivity lock = open(CreateProfileLockActivity.class, request);

        // Two digits leave the confirm button hidden; it appears only once four are typed.
        type(lock, R.id.profilePinView, "12");
        assertEquals(View.GONE, lock.findViewById(R.id.bt_confirm_selected).getVisibility());
        type(lock, R.id.profilePinView, "4321");
        lock.findViewById(R.id.bt_confirm_selected).performClick();
        returnResult(lock, request, edit);
        // With a PIN set, the edit screen's PIN row shows its update label.
        assertEquals(string(R.string.drop_update_profile_pin), text(edit.getWindow().getDecorView(), R.id.create_profile_pin));
        assertTrue(profile("Lockme").hasPin());
        AgwApi.cancelSubscription(id, ignored());
    }

    // --- 6. Account-password gate ----------------------------------------------------------------

    @Test
    public void thePasswordGateOpensOnlyForTheAccountPasswordAndMailsAReset() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        // The gate is built without an Intent and checks the signed-in account's password with the
        // server.
        ProfileLockPassActivity gate = Robolectric.buildActivity(ProfileLockPassActivity.class).setup().get();
        type(gate, R.id.etPassword, "wrong123");
        gate.findViewById(R.id.bt_confirm_selected).performClick();
        // A wrong password shows the server's message in a sheet and the gate stays open.
        assertEquals("The password is incorrect.", text(sheet(gate), R.id.textview_message));
        assertFalse(gate.isFinishing());

        int before = mails();
        gate.findViewById(R.id.new_pass).performClick();
        // The reset mail goes to the account's address, the first word of the mail.
        assertTrue(mailFrom(before, "password-reset").startsWith("demo@example.com "));

        type(gate, R.id.etPassword, "Demo1234");
        gate.findViewById(R.id.bt_confirm_selected).performClick();
        AppTestSupport.await(gate::isFinishing);
        // Only the right password finishes the gate, and it finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    // --- 7. Parental control -------------------------------------------------------------------

    @Test
    public void parentalControlIsSavedAfterThePasswordAndReadBack() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        // The password check must pass before the settings screen is started.
        ParentalControlActivity check = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        type(check, R.id.til_parental_control_pw, "wrong123");
        check.findViewById(R.id.bt_parental_control_continue).performClick();
        assertEquals("The password is incorrect.", text(sheet(check), R.id.textview_message));

        type(check, R.id.til_parental_control_pw, "Demo1234");
        check.findViewById(R.id.bt_parental_control_continue).performClick();
        ParentalControlSettingsActivity settings = open(ParentalControlSettingsActivity.class, AppTestSupport.startedFrom(check));
        CompoundButton parental = settings.findViewById(R.id.sw_parental_control);
        // Waiting for the token check means the switch shows the loaded state before the test
        // flips it.
        AppTestSupport.await(() -> BackendServer.get().requestLog().contains("GET /agw/check-token"));
        boolean was = parental.isChecked();
        parental.setChecked(!was);
        AppTestSupport.await(() -> BackendServer.get().requestLog().contains("POST /agw/update-parental-control"));

        // The server's answer also updates the session user's parental control.
        AppTestSupport.await(() -> SessionManager2.getInstance().getUser().getParentalControl().isActive() != was);

        // read back from the server: the screen opened again shows the saved state, not a stale local copy
        SessionManager2.getInstance().getUser().getParentalControl().setActive(was);
        ParentalControlSettingsActivity again = open(ParentalControlSettingsActivity.class, new Intent(check, ParentalControlSettingsActivity.class));
        CompoundButton readBack = again.findViewById(R.id.sw_parental_control);
        AppTestSupport.await(() -> readBack.isChecked() != was);
        // Flipping back and waiting restores the account's first state for later tests.
        readBack.setChecked(was);
        AppTestSupport.await(() -> SessionManager2.getInstance().getUser().getParentalControl().isActive() == was);
    }
}
