package com.bralevex.library.util.device

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens system settings screens. */
object IntentUtil {

    /** This app's details page, where its permissions are granted. */
    @JvmStatic
    fun gotoPermissionSettings(activity: Activity) {
        start(activity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)))
    }

    /** The location (GPS) switch; the general settings when a ROM lacks that screen. */
    @JvmStatic
    fun openGpsSettings(activity: Activity) {
        if (!start(activity, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))) {
            start(activity, Intent(Settings.ACTION_SETTINGS))
        }
    }

    private fun start(activity: Activity, intent: Intent): Boolean = try {
        activity.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
