/*
 * Stand-in for the push SDK core's push message (com.telnenix.sdk.domain.push.model; the SDK is not
 * served by Maven Central), read from the extras that a push (or the notification opened from it)
 * carries: "title", "message", "messageId" (a number), "source", "campaignName" and, for a carousel
 * push, "carouselItems" (a JSON array of {title, description, imageUrl}). Missing text is "".
 */
package com.telnenix.sdk.domain.push.model;

import android.os.Bundle;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.telnenix.sdk.util.GsonHolder;

import java.util.Collections;
import java.util.List;

public class Message {
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_CAMPAIGN_NAME = "campaignName";
    public static final String KEY_CAROUSEL_ITEMS = "carouselItems";

    /** Tag of notifications whose push names no source. */
    public static final String DEFAULT_SOURCE = "telnenix";

    public static final Companion Companion = new Companion();

    private final String title;
    private final String message;
    private final int messageId;
    private final String messageSource;
    private final String campaignName;
    private final List<CarouselItem> carouselItems;

    private Message(String title, String message, int messageId, String messageSource,
                    String campaignName, List<CarouselItem> carouselItems) {
        this.title = title;
        this.message = message;
        this.messageId = messageId;
        this.messageSource = messageSource;
        this.campaignName = campaignName;
        this.carouselItems = carouselItems;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getMessageSource() {
        return messageSource;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public List<CarouselItem> getCarouselItems() {
        return carouselItems;
    }

    public static final class Companion {
        private Companion() {
        }

        public Message createFromIntent(Bundle extras) {
            if (extras == null) {
                extras = Bundle.EMPTY;
            }
            String source = text(extras, KEY_SOURCE);
            return new Message(
                    text(extras, KEY_TITLE),
                    text(extras, KEY_MESSAGE),
                    number(extras, KEY_MESSAGE_ID),
                    source.isEmpty() ? DEFAULT_SOURCE : source,
                    text(extras, KEY_CAMPAIGN_NAME),
                    carousel(extras.getString(KEY_CAROUSEL_ITEMS)));
        }

        private static String text(Bundle extras, String key) {
            Object value = extras.get(key);
            return value != null ? value.toString() : "";
        }

        /** Push extras arrive as strings; a missing or malformed id is 0. */
        private static int number(Bundle extras, String key) {
            Object value = extras.get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            try {
                return value != null ? Integer.parseInt(value.toString().trim()) : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private static List<CarouselItem> carousel(String json) {
            if (json == null || json.isEmpty()) {
                return Collections.emptyList();
            }
            try {
                List<CarouselItem> items = GsonHolder.gson.fromJson(json,
                        new TypeToken<List<CarouselItem>>() { }.getType());
                return items != null ? items : Collections.<CarouselItem>emptyList();
            } catch (JsonParseException e) {
                return Collections.emptyList();
            }
        }
    }
}
