package com.ixrerel.blu.android.enums;

import w2.c;

public enum MembershipType {
    @c("lead")
    LEAD,
    @c("contact")
    CONTACT;
}
