package com.dorrenor.module.personmodule

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorrenor.module.personmodule.presenter.SelfTestPresenter
import com.dorrenor.module.personmodule.view.ItemRowView
import com.torsavio.module.basecommon.base.BaseKoinActivity
import kotlinx.android.synthetic.main.activity_self_test.*

/**
 * Self test: network, location, account and work status rows (indexes 0 to 3), each going
 * ready, running, then passed or failed, as SelfTestPresenter reports them.
 */
@Route(path = "/person/selftest")
class SelfTestActivity : BaseKoinActivity() {

    // Counts failed rows since the last onSelfTestStart, so onSelfTestFinish can report them.
    private var failedCount = 0

    override fun getLayoutId(): Int = R.layout.activity_self_test

    override fun getBarTitle(): String? = "自检"

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener() = fun() { closeActivity() }

    override fun initData(savedInstanceState: Bundle?) {
        // The presenter is not kept here. It gets a main-looper Handler and this screen, and
        // reports each row by index.
        SelfTestPresenter(lxApi, Handler(Looper.getMainLooper()), this).startChecks()
    }

    /** False once the screen is leaving, so the checks stop reporting to it (read off the main thread too). */
    fun canContinue(): Boolean = !isFinishing && !isDestroyed

    // Index 0 is network, 1 location, 2 account and 3 work status. Any other index gives null, and
    // showState then does nothing.
    private fun row(index: Int): ItemRowView? =
        arrayOf(row_network, row_location, row_account, row_work_status).getOrNull(index)

    private fun showState(index: Int, text: String, colorRes: Int) {
        row(index)?.setSubTitle(text, ContextCompat.getColor(this, colorRes))
    }

    fun onCheckReady(index: Int) = showState(index, "等待检测", R.color.gray2)

    fun onCheckStart(index: Int) = showState(index, "检测中...", R.color.colorPrimary)

    fun onCheckSuccess(index: Int) = showState(index, "正常", R.color.color_withdraw_done)

    fun onCheckFailed(index: Int) {
        // Counted before the row turns red, so the finish text includes this failure.
        failedCount++
        showState(index, "异常", R.color.color_withdraw_fail)
    }

    fun onSelfTestStart() {
        // Reset so that a rerun does not add to the failures of the previous run.
        failedCount = 0
        tv_self_test_state.text = "正在自检，请稍候..."
    }

    fun onSelfTestFinish() {
        // With 0 failures the all-normal text shows; with 2, the text gives the count of 2.
        tv_self_test_state.text = if (failedCount == 0) "自检完成，一切正常" else "自检完成，${failedCount}项异常"
    }
}
