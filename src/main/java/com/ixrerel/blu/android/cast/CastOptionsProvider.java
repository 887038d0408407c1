/*
 * Supplies the Cast framework's configuration when it starts up. This covers the receiver
 * application id read from string resources, the media notification's buttons and skip step, and
 * the activity opened from the notification and the expanded controls. It also installs an image
 * picker that chooses artwork. The framework calls getCastOptions, and it consults CastImagePicker
 * whenever it needs one image out of a media item's metadata.
 */
package com.ixrerel.blu.android.cast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Provides Cast Options for the Cast Application to initialise the Cast SDK and also defines the
 * behaviour of the notifications.
 */
public final class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // The compat indices below point at positions in this list, so reordering it changes which
        // buttons appear in the compact notification.
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Indices 1 and 3 select TOGGLE_PLAYBACK and STOP_CASTING from the list above for the
        // compact notification view.
        int[] compatButtonActionsIndices = new int[]{1, 3};

        // The rewind and forward actions skip 10 seconds, which is 10,000 ms. Tapping the
        // notification opens CustomExpandedControllerActivity.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setSkipStepMs(TimeUnit.SECONDS.toMillis(10))
                .setTargetActivityClassName(CustomExpandedControllerActivity.class.getName())
                .build();

        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(CustomExpandedControllerActivity.class.getName())
                .setImagePicker(new CastImagePicker())
                .build();

        // The receiver id is read through App.getInstance() rather than the passed context, so it
        // relies on the application singleton being available when the framework asks for options.
        return new CastOptions.Builder()
                .setReceiverApplicationId(App.getInstance().getResources().getString(R.string.app_id))
                .setCastMediaOptions(castMediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers are added beyond the framework's own Cast provider.
        return null;
    }

    /**
     * Picks which metadata image the framework shows for a given image hint.
     */
    static class CastImagePicker extends ImagePicker {

        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, @NonNull ImageHints hints) {
            // Absent metadata or metadata without images gives null, so the framework receives no
            // image.
            if ((mediaMetadata == null) || !mediaMetadata.hasImages()) {
                return null;
            }
            List<WebImage> images = mediaMetadata.getImages();
            // A single image serves every hint. With two or more, the hint type chooses index 1 or
            // 0, so index 1 is only read when at least two images exist.
            if (images.size() == 1) {
                return images.get(0);
            } else {
                // Image types 4 and 1 use the second image
                if (hints.getType() == 4 ||
                        hints.getType() == 1) {
                    return images.get(1);
                }
                return images.get(0);
            }
        }
    }
}
