/*
 * Stand-in for the push SDK core's carousel item (com.telnenix.sdk.domain.push.model; the SDK is
 * not served by Maven Central): one page of a carousel push.
 */
package com.telnenix.sdk.domain.push.model;

public class CarouselItem {
    private String title;
    private String description;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
