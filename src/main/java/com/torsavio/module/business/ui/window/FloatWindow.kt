/*
 * Keeps at most one overlay bubble on screen: show builds a 56 dp round label and adds it to the
 * WindowManager under the application context, and hide removes it. The view field is both the
 * handle and the shown flag.
 */
package com.torsavio.module.business.ui.window

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.fenrano.api.WindowPermissionUtil
import com.bralevex.library.log.LogUtil
import com.torsavio.module.business.R

/**
 * A small bubble over other apps while this app is in the background (only with the overlay
 * permission). Tapping it brings the app back.
 */
object FloatWindow {
    /**
     * Set only after addView succeeded, so a failed add lets a later show try again.
     */
    private var view: View? = null

    @JvmStatic
    fun show(context: Context) {
        if (view != null || !WindowPermissionUtil.hasPermission(context)) return
        val app = context.applicationContext
        val density = app.resources.displayMetrics.density
        // 56 dp in pixels; at density 3 the bubble is 168 px square.
        val size = (56 * density).toInt()
        val bubble = TextView(app).apply {
            text = app.getString(R.string.app_name)
            textSize = 10f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0xE63F51B5.toInt())
            }
            setOnClickListener {
                // NEW_TASK is needed to start from the application context; with no launch intent
                // the tap does nothing.
                app.packageManager.getLaunchIntentForPackage(app.packageName)?.let { launch ->
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    app.startActivity(launch)
                }
            }
        }
        // Overlays must use TYPE_APPLICATION_OVERLAY from Android O; older releases take
        // TYPE_PHONE.
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(
            size, size, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply {
            // With END gravity, x is measured in from the right edge, here 8 dp.
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            x = (8 * density).toInt()
        }
        try {
            (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(bubble, params)
            view = bubble
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    @JvmStatic
    fun hide(context: Context) {
        val bubble = view ?: return
        // Cleared before removing, so even a failed removal leaves show free to add a new bubble.
        view = null
        try {
            (context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(bubble)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }
}
