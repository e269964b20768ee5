/*
 * Provides the onCreate template for screens. setupContent uses either the subclass layout alone
 * or the shared core layout: the subclass layout is inflated into the core layout's content
 * container, and the TitleBar is configured from the overridable getters. setupStatusBar then
 * colours the status bar and sets its icon contrast. Subclasses override the getters to shape the
 * bar and use the four hooks for their own work.
 */
package com.bralevex.library.baselibrary.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.bralevex.library.baselibrary.widget.TitleBar
import com.talrivan.driver.R

/**
 * Base screen: the layout goes under a [TitleBar] when [getBarTitle] is not null, the status bar
 * takes [statusBarColor]; then initData, initView, registerListener and dealIntent run in order.
 */
abstract class BaseFullScreenActivity : SkioActivity() {

    /** The title bar, null when the screen has no title. */
    var mToolbar: TitleBar? = null

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Null keeps the plain subclass layout and leaves mToolbar null.
     */
    open fun getBarTitle(): String? = null

    @DrawableRes
    open fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    open fun getNavigationListener(): (() -> Unit)? = { closeActivity() }

    open fun getMenuText(): String? = null

    open fun getMenuListener(): (() -> Unit)? = null

    /** Dark mode: coloured bar with white title and icons; otherwise white bar, dark content. */
    open fun isBarDarkMode(): Boolean = false

    /**
     * Used for the window's status bar and also passed to the TitleBar, so the two match.
     */
    @ColorInt
    open fun statusBarColor(): Int =
        ContextCompat.getColor(this, if (isBarDarkMode()) R.color.colorPrimary else android.R.color.white)

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun registerListener() {}

    open fun dealIntent(intent: Intent) {}

    /**
     * super runs first. The hooks run only after the content is set, so initView and
     * registerListener can find their views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContent()
        setupStatusBar()
        initData(savedInstanceState)
        initView()
        registerListener()
        dealIntent(intent)
    }

    fun closeActivity() {
        finish()
    }

    private fun setupContent() {
        val title = getBarTitle()
        if (title == null) {
            setContentView(getLayoutId())
            return
        }
        setContentView(R.layout.activity_base_core)
        // attachToRoot is true, so the subclass layout is added as a child of base_content_core.
        layoutInflater.inflate(getLayoutId(), findViewById<ViewGroup>(R.id.base_content_core), true)
        // The !! fails at once if the core layout has no title bar with this id.
        mToolbar = findViewById<TitleBar>(R.id.base_title_bar_core)!!.apply {
            setDarkMode(isBarDarkMode(), statusBarColor())
            setTitle(title)
            setNavigationIcon(getNavigationIcon())
            setNavigationListener(getNavigationListener())
            setMenuText(getMenuText())
            setMenuListener(getMenuListener())
        }
    }

    private fun setupStatusBar() {
        window.statusBarColor = statusBarColor()
        // The light-status-bar flag exists only from API 23. Dark mode clears it to get white
        // icons; otherwise it is set so the icons are dark on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            decor.systemUiVisibility = if (isBarDarkMode()) {
                decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }
}
