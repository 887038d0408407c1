/*
 * Starts activities from any Context: it finds the app's launcher activity, relaunches it or opens
 * a URL, opens the app's notification settings, or starts an activity above its parent stack.
 * launchActivity depends on getActivityClass and does nothing when no launcher class is found.
 */
package com.telnenix.sdk.util.extension

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.telnenix.sdk.util.TelnenixLogger

fun Context.getActivityClass(): Class<out Activity>? {
    val packageName = this.packageName
    // Returns null when the package has no launcher entry.
    val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return null
    val componentName = intent.component?.className
    var initialActivity: Class<out Activity>? = null
    try {
        // A null component throws here; the exception is caught and logged, and the function
        // returns null.
        initialActivity = Class.forName(componentName!!) as Class<out Activity>
    } catch (ex: Exception) {
        TelnenixLogger.error(ex.message)
    }
    return initialActivity

}

internal fun Context.launchActivity(intent: Intent?, url: String?) {

    // Even a URL launch is skipped when the launcher class cannot be resolved.
    val initialActivity = getActivityClass() ?: return
    val newIntent = if (!url.isNullOrEmpty()) {
        Intent(Intent.ACTION_VIEW, Uri.parse(url))
    } else {
        Intent(this, initialActivity)
    }

    if (intent?.extras != null) {
        newIntent.putExtras(intent.extras!!)
    }
    try {
        // NEW_TASK lets a non-Activity Context start the activity; CLEAR_TOP reuses an existing
        // instance by clearing the activities above it.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(newIntent)
    } catch (ex: Exception) {
        TelnenixLogger.error(ex.message)
    }
}

internal fun Context.launchSettingsActivity() {
    val intent = Intent()
    if (android.os.Build.VERSION.SDK_INT >= 26) {
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.packageName)
    } else {
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        // Before API 26 the package and uid are passed under these plain extra keys.
        intent.putExtra("app_package", this.packageName)
        intent.putExtra("app_uid", this.applicationInfo.uid)
    }
    // This call is not wrapped in try, so a launch failure reaches the caller.
    this.startActivity(intent)
}

internal fun Context.startActivityFromClass(c: Class<out Activity>?, activityIntent: Intent) {
    val stackBuilder = TaskStackBuilder.create(this)
    // Add the parent stack of the given activity class
    stackBuilder.addParentStack(c)
    // Push the content Intent onto the stack.
    stackBuilder.addNextIntent(activityIntent)
    stackBuilder.startActivities()
}
