/*
 * Stand-in for the push SDK core's notification receiver (com.telnenix.sdk.push; the SDK is not
 * served by Maven Central). The app subclasses it (declared in the manifest) to draw carousel
 * pushes. A broadcast without one of the actions below is a push: its extras are read as a Message
 * (see Message) and shown, as a carousel when it carries carousel items, else as a plain
 * notification. The notifications' own intents come back here with an action: the item and content
 * taps open the app's launcher activity with the push extras (and the push's link, the extra "url", as its data, as
 * a link the app was opened with), left/right move the carousel, delete
 * does nothing. Images are read only from local files (no network).
 */
package com.telnenix.sdk.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telnenix.sdk.domain.push.model.CarouselItem;
import com.telnenix.sdk.domain.push.model.Message;
import com.telnenix.sdk.util.TelnenixLogger;

import java.util.List;

public abstract class NotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_ITEM_CLICK = "com.telnenix.sdk.push.ITEM_CLICK";
    public static final String ACTION_CAROUSEL_LEFT = "com.telnenix.sdk.push.CAROUSEL_LEFT";
    public static final String ACTION_CAROUSEL_RIGHT = "com.telnenix.sdk.push.CAROUSEL_RIGHT";
    public static final String ACTION_DELETE = "com.telnenix.sdk.push.DELETE";
    public static final String ACTION_CONTENT_CLICK = "com.telnenix.sdk.push.CONTENT_CLICK";

    /** Extra holding the link the push opens. */
    public static final String EXTRA_URL = "url";

    /** Extra holding the index of the carousel item being shown. */
    public static final String EXTRA_CAROUSEL_INDEX = "carouselIndex";

    private static final String CHANNEL_ID = "telnenix_push";

    /** Told when a carousel image has been put into its view (or could not be). */
    public interface ImageLoadListener {
        void onImageLoaded();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_ITEM_CLICK.equals(action) || ACTION_CONTENT_CLICK.equals(action)) {
            Message message = Message.Companion.createFromIntent(extras);
            NotificationManagerCompat.from(context).cancel(message.getMessageSource(), message.getMessageId());
            openApp(context, extras);
        } else if (ACTION_DELETE.equals(action)) {
            // The user dismissed the notification; nothing to keep.
        } else {
            // A push, or a carousel moved left/right (the index is already in the extras).
            show(context, intent, Message.Companion.createFromIntent(extras));
        }
    }

    private void show(Context context, Intent intent, Message message) {
        List<CarouselItem> items = message.getCarouselItems();
        if (items.isEmpty()) {
            postPlainNotification(context, intent, message);
            return;
        }
        int count = items.size();
        int index = Math.floorMod(carouselIndex(intent.getExtras()), count);
        onCarouselRender(context, intent, message,
                items.get(Math.floorMod(index - 1, count)),
                items.get(index),
                items.get(Math.floorMod(index + 1, count)));
    }

    /**
     * Shows the message as a plain notification under its source and id; a subclass that draws
     * the carousel posts its own notification under the same pair, replacing this one.
     */
    public void onCarouselRender(Context context, Intent intent, Message message,
                                 CarouselItem leftCarouselItem, CarouselItem currentCarouselItem,
                                 CarouselItem rightCarouselItem) {
        postPlainNotification(context, intent, message);
    }

    private void postPlainNotification(Context context, Intent intent, Message message) {
        PendingIntent content = getPendingIntent(context, 5,
                getContentIntent(intent.getExtras(), context.getPackageName()));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                createNotificationChannel(context, message))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getMessage())
                .setContentIntent(content)
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(context)
                    .notify(message.getMessageSource(), message.getMessageId(), builder.build());
        } catch (SecurityException e) {
            // No notification permission granted.
            TelnenixLogger.error(e.getMessage());
        }
    }

    /** Makes sure the push channel exists and returns its id. */
    public String createNotificationChannel(Context context, Message message) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }

    public Intent getItemClickIntent(Bundle extras, String packageName) {
        return receiverIntent(ACTION_ITEM_CLICK, extras, packageName);
    }

    public Intent getContentIntent(Bundle extras, String packageName) {
        return receiverIntent(ACTION_CONTENT_CLICK, extras, packageName);
    }

    public Intent getDeleteIntent(Bundle extras, String packageName) {
        return receiverIntent(ACTION_DELETE, extras, packageName);
    }

    /** The same push with the previous carousel item in front. */
    public Intent getLeftItemIntent(Bundle extras, String packageName) {
        Intent intent = receiverIntent(ACTION_CAROUSEL_LEFT, extras, packageName);
        intent.putExtra(EXTRA_CAROUSEL_INDEX, carouselIndex(extras) - 1);
        return intent;
    }

    /** The same push with the next carousel item in front. */
    public Intent getRightItemIntent(Bundle extras, String packageName) {
        Intent intent = receiverIntent(ACTION_CAROUSEL_RIGHT, extras, packageName);
        intent.putExtra(EXTRA_CAROUSEL_INDEX, carouselIndex(extras) + 1);
        return intent;
    }

    public PendingIntent getPendingIntent(Context context, int requestCode, Intent intent) {
        return broadcast(context, requestCode, intent);
    }

    public PendingIntent getCarouselDirectionIntent(Context context, int requestCode, Intent intent) {
        return broadcast(context, requestCode, intent);
    }

    public PendingIntent getDeletePendingIntent(Context context, int requestCode, Intent intent) {
        return broadcast(context, requestCode, intent);
    }

    /**
     * Puts the item's image into the view when its imageUrl names a local file; other images are
     * not fetched. The listener is told either way.
     */
    public void loadCarouselImageToView(RemoteViews views, int viewId, CarouselItem item,
                                        ImageLoadListener listener) {
        String url = item != null ? item.getImageUrl() : null;
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : (url.startsWith("/") ? url : null);
            Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
            if (bitmap != null) {
                views.setImageViewBitmap(viewId, bitmap);
            }
        }
        if (listener != null) {
            listener.onImageLoaded();
        }
    }

    private Intent receiverIntent(String action, Bundle extras, String packageName) {
        Intent intent = new Intent(action);
        intent.setClassName(packageName, getClass().getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    private static int carouselIndex(Bundle extras) {
        return extras != null ? extras.getInt(EXTRA_CAROUSEL_INDEX, 0) : 0;
    }

    private static PendingIntent broadcast(Context context, int requestCode, Intent intent) {
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void openApp(Context context, Bundle extras) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            TelnenixLogger.error("No launcher activity to open");
            return;
        }
        launch.putExtras(extras);
        String url = extras.getString(EXTRA_URL);
        if (url != null && !url.isEmpty()) {
            launch.setData(Uri.parse(url));
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }
}
