/*
 * Builds and posts a custom carousel push notification once the base receiver has rendered the
 * carousel. The message's title and text go into a collapsed view and an expanded view, and the
 * expanded view also gets the current item's title and description. Tap targets are wired to
 * pending intents made from the incoming intent's extras: left and right arrows, the item, the
 * notification body and dismissal. The current item's image is loaded into the expanded view, and
 * the notification is posted under the message's source and id, so each re-render replaces the
 * shown one rather than stacking a new entry.
 */
package com.ixrerel.blu.android.broadcastreceivers

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.telnenix.sdk.domain.push.model.CarouselItem
import com.telnenix.sdk.domain.push.model.Message
import com.telnenix.sdk.push.NotificationReceiver
import com.ixrerel.blu.android.R

class TelnenixNotificationReceiver : NotificationReceiver() {

    override fun onCarouselRender(
        context: Context,
        intent: Intent,
        message: Message,
        leftCarouselItem: CarouselItem,
        currentCarouselItem: CarouselItem,
        rightCarouselItem: CarouselItem
    ) {
        // The base rendering runs first, and everything below builds on the same message and
        // items.
        super.onCarouselRender(
            context,
            intent,
            message,
            leftCarouselItem,
            currentCarouselItem,
            rightCarouselItem
        )

        val iTitle = currentCarouselItem.title
        val iDescription = currentCarouselItem.description

        // Every action intent is derived from the same incoming extras and this app's package
        // name, so each tap carries the message's context back to the receiver.
        val itemClickIntent = getItemClickIntent(intent.extras, context.packageName)
        val leftItemIntent = getLeftItemIntent(intent.extras, context.packageName)
        val rightItemIntent = getRightItemIntent(intent.extras, context.packageName)
        val deleteIntent = getDeleteIntent(intent.extras, context.packageName)
        val contentClickIntent = getContentIntent(intent.extras, context.packageName)

        // Each pending intent is requested with a different code (0, 1, 2, 4, 5), which keeps the
        // five actions apart from one another.
        val itemPendingIntent =
            getPendingIntent(context, 0, itemClickIntent)
        val leftPendingIntent =
            getCarouselDirectionIntent(context, 1, leftItemIntent)
        val rightPendingIntent =
            getCarouselDirectionIntent(context, 2, rightItemIntent)
        val deletePendingIntent =
            getDeletePendingIntent(context, 4, deleteIntent)
        val contentClickPendingIntent =
            getPendingIntent(context, 5, contentClickIntent)

        // The collapsed layout shows only the message-level title and text, while the item details
        // and navigation appear only when the notification is expanded.
        val collapsedRemoteView = RemoteViews(context.packageName, R.layout.den_carousel_collapsed)

        collapsedRemoteView.setTextViewText(
            R.id.den_carousel_title,
            message.title
        )
        collapsedRemoteView.setTextViewText(
            R.id.den_carousel_message,
            message.message
        )

        val expandedRemoteView = RemoteViews(context.packageName, R.layout.den_carousel_landscape)
        expandedRemoteView.setTextViewText(
            R.id.den_carousel_title,
            message.title
        )
        expandedRemoteView.setTextViewText(
            R.id.den_carousel_message,
            message.message
        )
        expandedRemoteView.setTextViewText(
            R.id.den_carousel_item_title,
            iTitle
        )
        expandedRemoteView.setTextViewText(
            R.id.den_carousel_item_description,
            iDescription
        )

        // The arrows page through the carousel, while the image, item title and item description
        // all open the current item.
        expandedRemoteView.setOnClickPendingIntent(R.id.den_carousel_left_image, leftPendingIntent)
        expandedRemoteView.setOnClickPendingIntent(
            R.id.den_carousel_landscape_image,
            itemPendingIntent
        )
        expandedRemoteView.setOnClickPendingIntent(R.id.den_carousel_item_title, itemPendingIntent)
        expandedRemoteView.setOnClickPendingIntent(
            R.id.den_carousel_item_description,
            itemPendingIntent
        )
        expandedRemoteView.setOnClickPendingIntent(R.id.den_carousel_right_image, rightPendingIntent)

        // The channel must exist before the builder, which needs its id.
        val channelId = createNotificationChannel(context, message)

        loadCarouselImageToView(
            expandedRemoteView,
            R.id.den_carousel_landscape_image,
            currentCarouselItem
        ) { }

        val notification =
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(collapsedRemoteView)
                .setCustomBigContentView(expandedRemoteView)
                .setContentIntent(contentClickPendingIntent)
                .setDeleteIntent(deletePendingIntent)
                .build()

        // Plain assignment replaces any flags that build() set. Auto-cancel dismisses the
        // notification on tap, and only-alert-once keeps re-posts silent while it is still
        // showing.
        notification.flags = Notification.FLAG_AUTO_CANCEL or Notification.FLAG_ONLY_ALERT_ONCE

        val notificationManager = NotificationManagerCompat.from(context)
        // Because the tag and id stay the same for a message, paging left or right swaps the
        // content in place.
        notificationManager.notify(message.messageSource, message.messageId, notification)
    }
}
