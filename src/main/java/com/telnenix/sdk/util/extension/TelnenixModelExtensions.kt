/*
 * Small model extensions: an app id that is never null, a subscription key and type chosen by
 * whether a contact key exists, and JSON output through a shared Gson.
 */
package com.telnenix.sdk.util.extension

import com.telnenix.sdk.domain.configuration.model.SdkParameters
import com.telnenix.sdk.domain.subscription.model.Subscription
import com.telnenix.sdk.util.GsonHolder

internal fun SdkParameters.getAppId(): String =
    if(appId.isNullOrEmpty()) "" else appId.toString()

internal val Subscription.cdKey: String
    get() = if(contactKey.isNullOrEmpty()) safeDeviceId else contactKey!!

internal val Subscription.type: String
    get() = if(contactKey.isNullOrEmpty()) "d" else "c"

fun Any?.toJson(): String{
    return GsonHolder.gson.toJson( this)
}
