package com.fenrano.api

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorrenor.widget.R
import com.torsavio.safetyguard.api.SafetyGuardView

/**
 * The guard inside a SafetyGuardView: a shield button stuck to one side. A click on the shield goes
 * through the host (and the click aspect) to handleClick, which reports the guarded trip to the
 * host's SceneEventListener. The role's subclass gives the shield's label and the help message.
 */
abstract class GuardImpl(protected val host: SafetyGuardView) {

    private val shieldBackground = GradientDrawable().apply {
        setColor(ContextCompat.getColor(host.context, R.color.red2))
    }

    val shield: View = TextView(host.context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 12f
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        background = shieldBackground
        setOnClickListener(host)
    }

    var stickyBorderSide = SafetyGuardView.SIDE_LEFT
        private set

    /** Stuck to a side; false from the start of a drag until the side is set again. */
    var isLocked = false
        private set

    private var guardEnabled = true
    private var entryShown = false

    init {
        host.addView(shield, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT))
    }

    protected abstract fun label(): String

    protected abstract fun helpMessage(orderId: String): String

    /**
     * Reports the trip (role, order, mode, extras) to the listener. Returns true, ending the scene,
     * when token and order are known and the help message was sent; false otherwise.
     */
    fun handleClick(): Boolean {
        if (!guardEnabled || host.isDragging()) return false
        val core = SafetyGuardCore.getInstance()
        val params = host.getParametersCallback()
        val token = params?.token ?: core.token
        val orderId = params?.orderId ?: core.orderId
        val error = when {
            token.isNullOrEmpty() -> ERROR_NO_TOKEN
            orderId.isNullOrEmpty() -> ERROR_NO_ORDER
            else -> 0
        }
        val listener = host.getSceneEventListener()
        val extras = params?.extras?.entries?.joinToString("&") { "${it.key}=${it.value}" }.orEmpty()
        val info = "role=${core.role}&orderId=${orderId.orEmpty()}&mode=${params?.mode ?: core.role}" +
                "&language=${params?.language.orEmpty()}"
        listener?.onSceneReport(extras, info, error)
        if (error != 0) return false
        listener?.onSceneMessage(helpMessage(orderId!!))
        return true
    }

    fun canDrag() = guardEnabled && shield.visibility == View.VISIBLE

    fun setGuardEnabled(enabled: Boolean) {
        guardEnabled = enabled
        shield.isEnabled = enabled
    }

    fun onDragStart() {
        isLocked = false
    }

    fun onDragEnd() = refresh()

    /** Sticks to SIDE_LEFT or SIDE_RIGHT and lays the host out again, which applies its new place. */
    fun setGuardPosition(position: Int) {
        stickyBorderSide = position
        isLocked = true
        refresh()
        host.requestLayout()
    }

    fun refresh() {
        (shield as TextView).text = label()
        shield.isEnabled = guardEnabled
        (shield.layoutParams as FrameLayout.LayoutParams).gravity =
            if (stickyBorderSide == SafetyGuardView.SIDE_RIGHT) Gravity.RIGHT else Gravity.LEFT
    }

    fun onAttachedToWindow() = refresh()

    /** Removal hides the entry. */
    fun onDetachedFromWindow() = setVisibility(View.GONE)

    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        shieldBackground.cornerRadius = minOf(w, h) / 2f
    }

    /** Tells the listener when the entry is shown (onSceneResume) or hidden (onSceneDismiss). */
    fun setVisibility(visibility: Int) {
        val shown = visibility == View.VISIBLE
        if (shown == entryShown) return
        entryShown = shown
        host.getSceneEventListener()?.let { if (shown) it.onSceneResume() else it.onSceneDismiss() }
    }

    companion object {
        const val ERROR_NO_TOKEN = 1
        const val ERROR_NO_ORDER = 2
    }
}
