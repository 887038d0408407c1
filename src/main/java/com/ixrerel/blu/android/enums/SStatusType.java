package com.ixrerel.blu.android.enums;

import w2.c;

public enum SStatusType {
    @c("none")
    NONE,
    @c("active")
    ACTIVE,
    @c("expired")
    EXPIRED,
    @c("suspended")
    SUSPENDED,
    @c("cancelled")
    CANCELLED;
}
