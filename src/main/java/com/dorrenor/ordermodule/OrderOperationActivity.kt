package com.dorrenor.ordermodule

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.ordermodule.fragments.BaseMapFragment
import com.dorrenor.ordermodule.fragments.OrderBDMapFragment
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.library.map.entity.LatLon
import com.torsavio.module.basecommon.base.BaseKoinActivity

/**
 * The map of the order in service: hosts the order map fragment and feeds it the order each time
 * the screen comes back.
 */
@Route(path = "/order/operation")
class OrderOperationActivity : BaseKoinActivity() {

    /**
     * A plain field (JvmField) so the ARouter injector can set it directly.
     */
    @JvmField
    @Autowired(name = "ORDER_NO_EXTRA")
    var orderNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, so dealIntent sees the order number.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.activity_order_operation

    override fun initView() {
        showMapFragment()
    }

    override fun dealIntent(intent: Intent) {
        // A null or empty order number shows a toast and closes the screen.
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtil.showText(getString(R.string.str_order_id_empty_error))
            finish()
        }
    }

    /** The order may have changed while the driver was elsewhere (cancelled from its detail, say). */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate.
        loadOrder()
    }

    private fun loadOrder() {
        // Without an order number, nothing is requested.
        val no = orderNo ?: return
        LxHttpUtil.exec(lxApi.getOrderDetail(no), this, true, { detail ->
            detail?.let { showMapFragment()?.setOrderDetail(it) }
        }, { ToastUtil.show(it.msg) }, { ToastUtil.show(it.msg) })
    }

    /** The map fragment in the container, created through [BaseMapFragment.createFragment] when missing. */
    private fun showMapFragment(): BaseMapFragment? {
        val fm = supportFragmentManager
        (fm.findFragmentByTag(OrderBDMapFragment.TAG) as? BaseMapFragment)?.let { return it }
        // createFragment may return null. In that case no map is shown and setOrderDetail is
        // skipped.
        val fragment = BaseMapFragment.createFragment(OrderBDMapFragment.TAG) ?: return null
        // commitNow so the next findFragmentByTag (from onResume or switchFragment) finds this
        // fragment rather than creating a second one.
        fm.beginTransaction().replace(R.id.fl_map_container, fragment, OrderBDMapFragment.TAG).commitNow()
        return fragment
    }

    /** The trip's first route ([points]) has arrived: the trip is shown on a redrawn map. */
    fun switchFragment(points: List<LatLon>?) {
        // A null or empty route redraws nothing.
        if (points.isNullOrEmpty()) return
        (showMapFragment() as? OrderBDMapFragment)?.refreshMapView()
    }
}
