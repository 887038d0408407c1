/*
 * One Robolectric test checks that the build joins the app's own resources, an AndroidX library's
 * classes with that library's resources, and the native code behind AESCrypto. A string resource
 * resolves, an AppCompat view themed from its library style shows that string, and a value
 * survives encrypt then decrypt.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.test.core.app.ApplicationProvider;

import com.ixrerel.blu.android.crypto.AESCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build's wiring: R and the resource APK from aapt, AAR classes and their resources, native-lib. */
@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {

    @Test
    public void resourcesLibrariesAndNativeLibAreWired() {
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals("BLU", app.getString(R.string.app_name));

        // an AAR's class, styled by that AAR's own resources
        AppCompatTextView view = new AppCompatTextView(
                new ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat));
        view.setText(R.string.app_name);
        assertEquals("BLU", view.getText().toString());

        // native-lib answers AESCrypto's key from its setting: the round trip works
        String sealed = AESCrypto.getInstance().encrypt("profile-42");
        // Checking that the sealed text differs from the input means an encrypt that handed back
        // its input could not pass on the round trip alone.
        assertNotEquals("profile-42", sealed);
        assertEquals("profile-42", AESCrypto.getInstance().decrypt(sealed));
    }
}
