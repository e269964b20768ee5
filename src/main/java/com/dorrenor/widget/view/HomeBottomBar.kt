package com.dorrenor.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dorrenor.widget.R
import kotlinx.android.synthetic.main.view_home_bottom_bar.view.*

/**
 * The home screen's bottom bar: mode settings, and one work button that reads "start" while off
 * work and "end" while at work.
 */
class HomeBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface BottomViewListener {
        fun onStartClick()
        fun onEndClick()
        fun onModeSettingClick()
    }

    // While this is null, the buttons do nothing.
    private var mBottomViewListener: BottomViewListener? = null

    init {
        // Attaches the layout to this view. The synthetic view references below need it inflated
        // first.
        LayoutInflater.from(context).inflate(R.layout.view_home_bottom_bar, this, true)
        tv_start_work.setOnClickListener { mBottomViewListener?.onStartClick() }
        tv_end_work.setOnClickListener { mBottomViewListener?.onEndClick() }
        tv_mode_setting.setOnClickListener { mBottomViewListener?.onModeSettingClick() }
        // The bar starts off work until told otherwise.
        setWorkStatus(false)
    }

    fun setBottomViewListener(listener: BottomViewListener?) {
        mBottomViewListener = listener
    }

    /** True while at work: the end button shows in place of the start button. */
    fun setWorkStatus(isWorking: Boolean) {
        // Exactly one of the two work buttons is visible at any time.
        tv_start_work.visibility = if (isWorking) View.GONE else View.VISIBLE
        tv_end_work.visibility = if (isWorking) View.VISIBLE else View.GONE
    }
}
