/*
 * A custom FrameLayout title bar that inflates its own layout and sets the text, colour, icons,
 * visibility and click handlers of six child views. Each red tip depends on its icon: a tip setter
 * shows the tip only while that icon is visible, so set the icon before the tip. Hiding an icon
 * later does not change a tip that is already showing.
 */
package com.bralevex.library.baselibrary.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.talrivan.driver.R

/**
 * The screens' title bar: navigation icon on the left (with a red tip), centred title, menu text
 * and menu icon (with a red tip) on the right. Icons are tinted to the bar's content colour.
 */
class TitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Child views of the inflated layout, looked up once in init and never reassigned.
     */
    private val navView: ImageView
    private val navRedTip: View
    private val titleView: TextView
    private val menuTextView: TextView
    private val menuIconView: ImageView
    private val menuRedTip: View

    init {
        LayoutInflater.from(context).inflate(R.layout.view_title_bar_core, this, true)
        // Each lookup ends in !!, so the layout must contain every one of these ids; a missing id
        // throws NullPointerException while the bar is being built.
        navView = findViewById<ImageView>(R.id.title_bar_nav)!!
        navRedTip = findViewById<View>(R.id.title_bar_nav_red_tip)!!
        titleView = findViewById<TextView>(R.id.title_bar_title)!!
        menuTextView = findViewById<TextView>(R.id.title_bar_menu_text)!!
        menuIconView = findViewById<ImageView>(R.id.title_bar_menu_icon)!!
        menuRedTip = findViewById<View>(R.id.title_bar_red_tip)!!
    }

    /** Dark mode: white content on [background]; otherwise dark content on [background]. */
    fun setDarkMode(dark: Boolean, @ColorInt background: Int) {
        setBackgroundColor(background)
        // One colour goes to all four content views, so after this call the text and the icons
        // always match.
        val content = if (dark) Color.WHITE else CONTENT_DARK
        titleView.setTextColor(content)
        menuTextView.setTextColor(content)
        navView.setColorFilter(content)
        menuIconView.setColorFilter(content)
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    /** Null hides the navigation icon. */
    fun setNavigationIcon(@DrawableRes icon: Int?) {
        // Null only hides the view; the old image stays set and shows again once a non-null icon
        // is given.
        navView.visibility = if (icon == null) View.GONE else View.VISIBLE
        icon?.let { navView.setImageResource(it) }
    }

    fun setNavigationListener(listener: (() -> Unit)?) {
        // Null clears the click handler; otherwise the lambda is wrapped in a
        // View.OnClickListener.
        navView.setOnClickListener(listener?.let { l -> View.OnClickListener { l() } })
    }

    /** Null or empty hides the menu text. */
    fun setMenuText(text: String?) {
        menuTextView.text = text
        menuTextView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setMenuListener(listener: (() -> Unit)?) {
        menuTextView.setOnClickListener(listener?.let { l -> View.OnClickListener { l() } })
    }

    fun setMenuIcon(@DrawableRes icon: Int) {
        menuIconView.setImageResource(icon)
        menuIconView.visibility = View.VISIBLE
    }

    fun setMenuIconListener(listener: () -> Unit) {
        menuIconView.setOnClickListener { listener() }
    }

    fun setNavRedTipVisible(visible: Boolean) {
        // Example: setNavigationIcon(null) followed by setNavRedTipVisible(true) leaves the tip
        // GONE, because the icon is not visible.
        navRedTip.visibility = if (visible && navView.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    fun setRedTipVisible(visible: Boolean) {
        menuRedTip.visibility = if (visible && menuIconView.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    private companion object {
        /**
         * The literal is a Long; toInt keeps its low 32 bits, which is the ARGB int that
         * setTextColor and setColorFilter take.
         */
        const val CONTENT_DARK = 0xFF333333.toInt()
    }
}
