package com.ixrerel.blu.android.enums;

import w2.c;

public enum ViewType {
    @c("Default")
    DEFAULT,
    @c("ComingSoon")
    COMING_SOON;
}
