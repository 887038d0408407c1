/*
 * Activity that shows a verification challenge. It inflates its layout, and any non-null
 * serialized "callback" extra makes it throw ClassCastException. It then builds the challenge
 * through a fluent builder and shows it only if building returned a result. The completion,
 * failure, error and resize handlers log the event data under a shared tag.
 */
package com.telvovan.sdk.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import arkose.Arkose;
import arkose.EnforcementChallenge;
import arkose.LayoutIds;

import java.util.Objects;

public class ShowEnforcementActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_show_enforcement);

        // The extra is read only when an intent exists and has a "callback" key. A missing or null
        // extra passes without error.
        if ((getIntent() != null) && getIntent().hasExtra("callback")) {
            Object callback = getIntent().getSerializableExtra("callback");
            if (callback != null) {
                // A supplied callback cannot be cast to the expected callback type
                throw new ClassCastException();
            }
        }

        final EnforcementChallenge enforcement = buildEnforcement();
        // buildEnforcement returns null when the builder chain threw, and in that case show is
        // skipped.
        if (enforcement != null) {
            enforcement.show();
        }
    }

    public final EnforcementChallenge buildEnforcement() {
        EnforcementChallenge enforcement = null;
        // Every handler is registered before the result is stored. An exception anywhere in the
        // chain leaves enforcement null.
        try {
            enforcement = Arkose.with(this)
                    .onCompleted(event -> {
                        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Completed -> ShowEnforcementActivity : " + event.getData().toString() + ")");
                        throw null;
                    })
                    .onFailed(event -> {
                        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Fail -> ShowEnforcementActivity : " + event.getData().toString() + ")");
                        throw null;
                    })
                    .onError(event -> {
                        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Error -> ShowEnforcementActivity : " + event.getData().toString() + ")");
                        throw null;
                    })
                    .onResize(event -> {
                        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Resize -> ShowEnforcementActivity : " + event.getData().toString() + ")");
                        throw null;
                    })
                    .onEvent(event -> {
                        throw null;
                    })
                    .onReady(() -> {
                        throw null;
                    })
                    .onShow(() -> {
                        throw null;
                    })
                    .onShown(() -> {
                        throw null;
                    })
                    .onSuppress(() -> {
                        throw null;
                    })
                    .onReset(() -> {
                        throw null;
                    });
        } catch (Exception e) {
            // If the caught exception has no message, requireNonNull throws NullPointerException
            // out of this method, and nothing is logged.
            String message = e.getMessage();
            Objects.requireNonNull(message);
            Log.e("ArkoseChallenge", message);
        }
        return enforcement;
    }

}
