/*
 * Describes each in-app notice. Each constant holds an identifying type string, background and
 * text colours, title and body strings, whether an icon shows, and a repeat period in days that
 * getPeriodTimeInMillis converts to milliseconds.
 */
package com.ixrerel.blu.android.enums;

import com.ixrerel.blu.android.R;

public enum NotificationType {

    /**
     * Constructor arguments run name, background, text colour, title, body, icon flag and period
     * in days, which differs from the order of the field declarations.
     */
    PREORDER("preorder", R.color.notification_error, R.color.whiteColor, R.string.errorPreOrderHeading, R.string.errorPreOrderContent, true, 1),
    ACCOUNT_EXPIRE_SUSPEND("account_expire_suspend", R.color.notification_error, R.color.whiteColor, R.string.notification_account_expire_suspend_title, R.string.notification_account_expire_body, true, 6),
    ACCOUNT_CANCEL_BY_USER("account_cancel_by_user", R.color.notification_error, R.color.whiteColor, R.string.notification_account_cancel_by_user_title, R.string.notification_account_cancel_byuser_body, true, 6),
    ACCOUNT_CANCEL_BY_SYSTEM("account_cancel_by_system", R.color.notification_error, R.color.whiteColor, R.string.notification_account_cancel_by_system_title, R.string.notification_account_cancel_bysystem_body, true, 6),
    VERIFY_EMAIL("verify_email", R.color.notification_info, R.color.whiteColor, R.string.notification_verify_email_title, R.string.notification_verify_email_body, true, 1),
    /**
     * UPGRADE_YEARLY passes -1 where the others pass a title string resource, and its period is 0
     * days.
     */
    UPGRADE_YEARLY("upgrade_yearly", R.color.brivolorColor, R.color.whiteColor, -1, R.string.notification_upgrade_yearly, true, 0);

    private String type;
    private int backgroundRes;
    private int titleRes;
    private int bodyRes;
    private int textColorRes;
    private boolean visibleIcon;
    private int periodDay;

    NotificationType(String notificationName, int backgroundRes, int textColorRes, int titleRes, int textRes, boolean visibleIcon, int periodDay) {
        this.type = notificationName;
        this.titleRes = titleRes;
        this.bodyRes = textRes;
        this.backgroundRes = backgroundRes;
        this.textColorRes = textColorRes;
        this.visibleIcon = visibleIcon;
        this.periodDay = periodDay;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getBodyRes() {
        return bodyRes;
    }

    public long getPeriodTimeInMillis() {
        // The count is widened to long before multiplying so large day counts cannot overflow int.
        // For example, 6 days gives 6 × 86,400,000 = 518,400,000 ms, and 0 days gives 0.
        return ((long) periodDay) * 24 * 60 * 60 * 1000;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getType() {
        return type;
    }

    public boolean isVisibleIcon() {
        return visibleIcon;
    }

}
