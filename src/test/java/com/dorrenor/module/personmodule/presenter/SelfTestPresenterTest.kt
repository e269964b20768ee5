/*
 * Tests the self-test screen's presenter and its four check tasks, network, location, account and
 * work status, which are built with indexes 0 to 3. The full run drives them through
 * SelfTestActivity against the back-end and TCP stubs. The other tests call each task's check
 * directly and change one input between calls. DriverStateManager, TcpUtil and VenusTimeManager
 * are shared singletons that carry state from one call to the next, so each test sets what it
 * needs and the After hook drops the TCP link.
 */
package com.dorrenor.module.personmodule.presenter

import com.talrivan.driver.idleUntil
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Handler
import android.os.Looper
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.location.common.entity.VenusLocation
import com.dorrenor.module.personmodule.R
import com.dorrenor.module.personmodule.SelfTestActivity
import com.dorrenor.module.personmodule.app
import com.dorrenor.module.personmodule.row
import com.dorrenor.module.personmodule.startBackend
import com.dorrenor.module.personmodule.started
import com.dorrenor.module.personmodule.text
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.tcp.TcpUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.TcpStub
import java.util.concurrent.FutureTask

@RunWith(RobolectricTestRunner::class)
class SelfTestPresenterTest {
    /**
     * Passed to the presenter and to every task as their main-looper handler.
     */
    private val main = Handler(Looper.getMainLooper())
    private val state = DriverStateManager.getInstance()
    /**
     * Resolved from Koin on every access instead of once, when the test class is built.
     */
    private val lxApi get() = KoinJavaComponent.get(LxApi::class.java)
    private val tcp get() = TcpUtil.getInstance()
    /**
     * Robolectric shadow of the system location manager, used to switch each provider on or off.
     */
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))

    @After
    fun disconnect() = tcp.disconnect(app)

    /**
     * Points the shared config at the stub's host and port before connecting, then waits until the
     * link reports that it is connected.
     */
    private fun connect(stub: TcpStub) {
        EnvConfigManager.setTcpHost(stub.host)
        EnvConfigManager.setTcpPort(stub.port)
        tcp.connect(app)
        idleUntil { tcp.isConnected }
    }

    /** Runs the check off the main thread, as the executor does, while the main looper answers. */
    private fun checkOf(task: SelfTestPresenter.CheckTask): Boolean {
        val result = FutureTask { task.check() }.also { Thread(it).start() }
        // Once isDone holds, get returns at once; any exception thrown in check comes out of get,
        // wrapped in an ExecutionException.
        idleUntil { result.isDone }
        return result.get()
    }

    private fun locationReady() {
        // Sets every input the location check reads: both permissions granted, both providers on
        // and a fix stamped with the current time.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        locations.setProviderEnabled(GPS_PROVIDER, true)
        locations.setProviderEnabled(NETWORK_PROVIDER, true)
        state.saveLocation(VenusLocation(deviceTime = System.currentTimeMillis()))
    }

    @Test
    fun selfTestRunsTheFourChecksInTurnReportsTheEndAndStopsWhenLeft() {
        startBackend().use {
            TcpStub().use { stub ->
                connect(stub)
                locationReady()
                state.setOnline()
                // The name is cleared so the test can see the account check restore it from the
                // server, as 王师傅.
                state.getUser().name = null
                JumpUtil.gotoPath("/person/selftest")
                lxApi // built ahead, so that the timing below is the checks'
                val start = System.currentTimeMillis()
                started(SelfTestActivity::class.java).use { controller ->
                    val a = controller.get()
                    assertEquals("正在自检，请稍候...", a.text(R.id.tv_self_test_state))
                    assertEquals("等待检测", a.row(R.id.row_work_status))
                    // The work-status row only turns to 检测中 after the first three checks, so those
                    // three rows are already settled when it does.
                    idleUntil(15_000) { a.row(R.id.row_work_status) == "检测中..." }
                    assertEquals(listOf("正常", "正常", "正常"),
                        listOf(R.id.row_network, R.id.row_location, R.id.row_account).map { a.row(it) })
                    idleUntil(5_000) { a.text(R.id.tv_self_test_state) == "自检完成，一切正常" }
                    assertEquals("正常", a.row(R.id.row_work_status))
                    // Each check shows for at least 2 s.
                    assertTrue(System.currentTimeMillis() - start >= 8_000)
                    // Four checks at no less than 2 000 ms each give the 8 000 ms floor above.
                    assertEquals("王师傅", state.getUser().name)

                    // Once the screen is leaving, a check's result no longer reaches it.
                    tcp.disconnect(app)
                    a.finish()
                    SelfTestPresenter(lxApi, main, a).startChecks() // no check starts for it
                    // With the link dropped and the screen finishing, this network check now
                    // fails, yet the row must keep its old 正常.
                    Thread(NetworkCheckTask(SelfTestPresenter(lxApi, main, a), 0, main, a)).apply { start(); join() }
                    // Runs anything the task posted to the main looper, so any change to the row
                    // would show before the assertion.
                    shadowOf(Looper.getMainLooper()).idle()
                    assertEquals("正常", a.row(R.id.row_network))
                }
            }
        }
    }

    @Test
    fun networkPassesOnlyWhileTheTcpLinkIsConnected() {
        // Built with no api and no activity; the check still answers, from the TCP link state
        // alone.
        val task = NetworkCheckTask(SelfTestPresenter(null, main, null), 0, main, null)
        startBackend().use {
            TcpStub().use { stub ->
                connect(stub)
                assertTrue(task.check())
                tcp.disconnect(app)
                assertFalse(task.check())
            }
        }
    }

    @Test
    fun locationNeedsPermissionsBothProvidersAndAFixWithinAMinute() {
        // The activity is built but never started; the check passes while it is alive and fails
        // once it is finishing.
        val activity = Robolectric.buildActivity(SelfTestActivity::class.java).get()
        val task = LocationCheckTask(SelfTestPresenter(null, main, activity), 1, main, null)
        locationReady()
        assertTrue(task.check())
        // Denying only the coarse permission is enough to fail the check.
        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION)
        assertFalse(task.check())
        locationReady()
        locations.setProviderEnabled(GPS_PROVIDER, false)
        assertFalse(task.check())
        locationReady()
        // A fix 70 s old by the device clock is past the one-minute limit.
        state.saveLocation(VenusLocation(deviceTime = System.currentTimeMillis() - 70_000))
        assertFalse(task.check())
        // The device clock is off: by server time the fix is recent.
        VenusTimeManager.INSTANCE.syncServerTime(System.currentTimeMillis() - 30_000)
        // With server time 30 s behind the device clock, the same fix is 70 − 30 = 40 s old,
        // inside the minute.
        assertTrue(task.check())
        // Puts server time back on the device clock, so the checks below and later tests are not
        // skewed.
        VenusTimeManager.INSTANCE.syncServerTime(System.currentTimeMillis())
        activity.finish()
        locationReady()
        assertFalse(task.check())
    }

    @Test
    fun accountFailsOnlyForADriverStatusOtherThanNormal() {
        val activity = Robolectric.buildActivity(SelfTestActivity::class.java).get()
        // Each call builds a fresh task and runs it through checkOf, because the account check
        // waits on a server reply.
        val check = { checkOf(AccountCheckTask(SelfTestPresenter(lxApi, main, activity), 2, main, null)) }
        // The driver's status becomes 2 with the label 停用; any status other than normal fails the
        // check.
        startBackend("driver", "driverStatus" to 2, "driverStatusShow" to "停用").use {
            // Cleared so that the assertion below shows the check copying the server's label into
            // the user.
            state.getUser().driverStatusShow = null
            assertFalse(check())
            assertEquals("停用", state.getUser().driverStatusShow)
            // Errors leave it passing: the server refusing the call, then no server at all.
            state.getUser().token = "expired"
            assertTrue(check())
        }
        // The stub is closed here, so this call finds no server.
        assertTrue(check())
    }

    @Test
    fun workStatusFailsOnlyWhenOffline() {
        val task = WorkStatusCheckTask(SelfTestPresenter(null, main, null), 3, main, null)
        state.setOffline()
        assertFalse(task.check())
        state.setOnline()
        assertTrue(task.check())
        state.resetWorkStatus()
        // After resetWorkStatus the check passes too: only an explicit offline state fails it.
        assertTrue(task.check())
    }
}
