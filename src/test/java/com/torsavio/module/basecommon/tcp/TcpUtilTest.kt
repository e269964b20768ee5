/*
 * Exercises TcpUtil against a local TcpStub. It covers binding and unbinding, a refused token,
 * pushes with and without confirmation, which location reports are sent for each work status, and
 * the caching and resending of failed reports. Before each test the app is pointed at the current
 * stub, driver D1001 is logged in and the report cache is emptied. After each test TcpUtil
 * disconnects and the stub closes, because the TcpUtil, DriverStateManager and database singletons
 * outlive each test.
 */
package com.torsavio.module.basecommon.tcp

import android.os.Looper
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.db.AppDatabase
import com.torsavio.module.basecommon.entity.PushMsgEntity
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.service.GetUserInfoIntentService
import com.torsavio.module.business.service.CheckOrderStatusIntentService
import com.torsavio.module.business.ui.activity.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.talrivan.driver.idleUntil
import com.dorrenor.ordermodule.field
import stubs.server.TcpStub
import java.util.concurrent.CopyOnWriteArrayList

/** The driver of stubs/server/data.json, whose session the TCP stub accepts. */
@RunWith(RobolectricTestRunner::class)
class TcpUtilTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val tcp get() = TcpUtil.getInstance()
    private val state get() = DriverStateManager.getInstance()
    /**
     * Holds the reports that failed to send; rows are deleted by their locationTime.
     */
    private val cache get() = AppDatabase.getInstance(app).tcpMsgDao()
    /**
     * A var so that a test can swap in a new stub after closing the first; tearDown closes
     * whichever is current.
     */
    private var server = TcpStub()

    @Before
    fun setUp() {
        point(server)
        driver("tk-7f3a9c")
        // Removes failed reports left by earlier tests, so cache counts here start at zero.
        cache.getAll().forEach { cache.delete(it.locationTime) }
    }

    @After
    fun tearDown() {
        // Disconnects before the stub closes, so the singleton carries no link into the next test.
        tcp.disconnect(app)
        server.close()
    }

    private fun point(stub: TcpStub) {
        EnvConfigManager.setTcpHost(stub.host)
        EnvConfigManager.setTcpPort(stub.port)
    }

    /**
     * Saves D1001 as logged in with the given token. Status 1 is the one under which reports go
     * out, and the tests below show status 2 suppressing them.
     */
    private fun driver(token: String, driverStatus: Int = 1) = state.saveUser(UserEntity().apply {
        this.token = token; uid = "D1001"; cityCode = "110100"; this.driverStatus = driverStatus
    }, true)

    private fun connect() {
        tcp.connect(app)
        // connect returns before the bind completes, so this waits for it.
        idleUntil { tcp.isConnected }
    }

    /** A fix at [lat] (not a whole number: the stub reads those as Long), keyed by its time. */
    private fun report(lat: Double) = tcp.reportLocation(VenusLocation(latitude = lat, longitude = 116.4, locationTime = (lat * 1000).toLong()))

    /**
     * Reads every started service without removing any, unlike nextStartedService.
     */
    private fun started(service: Class<*>) = shadowOf(app).allStartedServices.any { it.component?.className == service.name }

    @Test
    fun homeScreenBindsTheSessionKeepsItAndDisconnectUnbinds() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use {
            // Also waits until the presenter is registered on EventBus, since it receives the bind
            // events.
            idleUntil { tcp.isConnected && EventBus.getDefault().isRegistered(it.get().field<Any>("mPresenter")) }
            assertEquals(listOf("talrivan@tk-7f3a9c@D1001"), server.binds)
            // a bind's EventFlag makes the home screen check the order in service; the first bind can
            // come before the home screen listens on the bus (it subscribes from a background start)
            shadowOf(app).clearStartedServices()
            // Disconnecting and connecting again gives a second bind, now with the presenter
            // listening.
            tcp.disconnect(app)
            connect()
            idleUntil { started(CheckOrderStatusIntentService::class.java) }
            // heartbeats keep the link: three silent 5 s intervals would drop it
            Thread.sleep(16_000)
            assertTrue(tcp.isConnected)
            tcp.disconnect(app)
            // disconnect takes effect at once, with no looper idling needed.
            assertFalse(tcp.isConnected)
        }
    }

    @Test
    fun refusedTokenRefreshesUserInfo() {
        // The stub accepts only the data file's token, so "stale" is refused. The refusal starts
        // the user-info service and leaves no link up.
        driver("stale")
        tcp.connect(app)
        idleUntil { started(GetUserInfoIntentService::class.java) }
        assertFalse(tcp.isConnected)
    }

    class Pushes {
        val got = CopyOnWriteArrayList<PushMsgEntity>()
        /**
         * Collects every PushMsgEntity posted on the default bus. The list is copy-on-write
         * because posts may come from the client's thread.
         */
        @Subscribe
        fun on(msg: PushMsgEntity) { got += msg }
    }

    @Test
    fun confirmPushesAreAckedThenPostedPassThroughPushesPostedAtOnce() {
        // Unregistered in finally, so the bus keeps no subscriber into later tests even when an
        // assertion fails.
        val pushes = Pushes().also { EventBus.getDefault().register(it) }
        try {
            connect()
            // push returns a value that the stub later finds in acks once the app acknowledges the
            // message.
            val confirmed = server.push(7, "order for you", confirm = true)
            idleUntil { pushes.got.any { it.type == 7 && it.body == "order for you" } }
            assertTrue(confirmed in server.acks)
            val passed = server.push(8, "notice", confirm = false)
            idleUntil { pushes.got.any { it.type == 8 && it.body == "notice" } }
            // A pass-through push is posted but never acknowledged.
            assertFalse(passed in server.acks)
        } finally {
            EventBus.getDefault().unregister(pushes)
        }
    }

    @Test
    fun reportsFollowWorkStatusAndAFailedServiceReportIsResentOnTheNextBind() {
        connect()
        // Three reports are sent while online, offline and on service. They expect msgType 1, 2
        // and 3 in that order, and only the service report carries the order number.
        state.setOnline()
        report(30.1)
        state.setOffline()
        report(30.2)
        state.setOnService(OrderEntity("O1", 3))
        report(30.3)
        idleUntil { server.locations.size == 3 }
        assertEquals(listOf(1, 2, 3), server.locations.map { it["msgType"] })
        assertEquals("O1", server.locations[2]["orderNo"])

        // Closing the stub drops the link, so the next service report fails and is cached.
        server.close()
        idleUntil { !tcp.isConnected }
        report(30.4)
        idleUntil { cache.getAll().size == 1 }
        // A new stub on a new port; point updates the settings before the reconnect.
        server = TcpStub().also { point(it) }
        tcp.disconnect(app)
        connect()
        // The next bind resends the cached 30.4 report and empties the cache.
        idleUntil { server.locations.any { it["lat"] == 30.4 } && cache.getAll().isEmpty() }
    }

    @Test
    fun nothingIsReportedWithoutAnOrderInServiceAKnownStatusOrANormalLoggedInDriver() {
        connect()
        // Order statuses 0 and 9 are not treated as in service, so neither report goes out.
        for (orderStatus in listOf(0, 9)) {
            state.setOnService(OrderEntity("O1", orderStatus))
            report(30.1)
        }
        state.resetWorkStatus()
        report(30.2)
        state.setOnline()
        driver("tk-7f3a9c", driverStatus = 2)
        report(30.3)
        // An empty token counts as not logged in, so 30.4 is not sent either.
        driver("")
        report(30.4)
        driver("tk-7f3a9c")
        report(30.5) // sent after the others on the same thread: the only one
        idleUntil { server.locations.isNotEmpty() }
        assertEquals(listOf(30.5), server.locations.map { it["lat"] })
    }

    @Test
    fun onlyServiceReportsFailingWithOrderStatus3AreCached() {
        connect()
        // Closes the stub first, so every report below fails to send.
        server.close()
        idleUntil { !tcp.isConnected }
        state.setOnline()
        report(30.1)
        for (orderStatus in listOf(2, 3)) {
            state.setOnService(OrderEntity("O1", orderStatus))
            // Sends 30.2 for order status 2 and 30.3 for status 3, adding orderStatus / 10 to
            // 30.0.
            report(30.0 + orderStatus / 10.0)
        }
        // the failures come back in order on the client's one io thread
        idleUntil { cache.getAll().isNotEmpty() }
        // Of the online report and the two service reports, only the status 3 one is cached,
        // stored as "lat,lng".
        assertEquals(listOf("30.3,116.4"), cache.getAll().map { it.location })
    }
}
