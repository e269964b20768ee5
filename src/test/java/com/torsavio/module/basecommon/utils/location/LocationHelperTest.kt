package com.torsavio.module.basecommon.utils.location

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.provider.Settings
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.location.amap.LocationCallback
import com.bralevex.library.location.amap.LocationManager
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.talrivan.driver.idleUntil
import stubs.server.TcpStub
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val platform get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val state get() = DriverStateManager.getInstance()
    /** Rx timers (retry delay, periodic check) on a clock the test moves. */
    private val rxClock = TestScheduler()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // A fix with no city code, after a last fix with none, takes this driver's city code.
        state.saveUser(UserEntity().apply { token = "tk-7f3a9c"; uid = "D1001"; cityCode = "110100"; driverStatus = 1 }, true)
        // an old fix from earlier: the next one is not "under 2 s" after it
        state.saveLocation(VenusLocation(latitude = 1.0, deviceTime = now() - 600_000))
        // Retry delays and the minute check wait on rxClock. I/O work runs at once on the calling
        // thread.
        RxJavaPlugins.setComputationSchedulerHandler { rxClock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        LocationHelper.getInstance().destroy() // a process-wide helper: start each case afresh
    }

    @After
    fun tearDown() {
        LocationHelper.getInstance().destroy()
        // Puts the real schedulers back for the classes that follow.
        RxJavaPlugins.reset()
    }

    private fun now() = VenusTimeManager.INSTANCE.serverTime
    private fun listening() = platform.getLocationUpdateListeners(GPS_PROVIDER).isNotEmpty()
    /**
     * 10 m accuracy stays under the 50 m bad-signal bound. The fix's own time is not what the 2 s
     * rule looks at.
     */
    private fun fix(lat: Double, time: Long) = Location(GPS_PROVIDER).apply { latitude = lat; longitude = 120.0; this.time = time; accuracy = 10f }

    /** Hands [location] to the registered listener as the platform does (the shadow would drop repeats). */
    private fun deliver(location: Location) {
        // single() fails if a restart left a second listener registered.
        platform.getLocationUpdateListeners(GPS_PROVIDER).single().onLocationChanged(location)
        looper.idle()
    }

    private fun afterRetryDelay() {
        // Three seconds is the retry delay; the idle then runs what it queued on the main looper.
        rxClock.advanceTimeBy(3, TimeUnit.SECONDS)
        looper.idle()
    }

    @Test
    fun fixFromTheLocationServiceIsScoredStoredReportedAndBroadcast() {
        TcpStub().use { server ->
            EnvConfigManager.setTcpHost(server.host)
            EnvConfigManager.setTcpPort(server.port)
            TcpUtil.getInstance().connect(app)
            idleUntil { TcpUtil.getInstance().isConnected }
            state.setOnline()
            LocationHelper.getInstance().onForegroundChanged()
            // Goes through the shadow rather than deliver(). A single fix, so nothing is dropped
            // as a repeat.
            platform.simulateLocation(Location(GPS_PROVIDER).apply { latitude = 39.9; longitude = 116.4; time = 5000; accuracy = 80f })
            looper.idle()
            val stored = state.getLastLocation()!!
            assertEquals(39.9, stored.latitude, 0.0)
            assertEquals("110100", stored.cityCode) // none in the fix or the last one: the driver's city
            assertTrue(stored.mark > 0)
            assertSame(stored, LocationLiveData.getInstance().locationLiveData.value)
            // accuracy worse than 50 m: a bad signal
            assertEquals(4, shadowOf(app).broadcastIntents.last { it.hasExtra("gps") }.getIntExtra("gps", 0))
            // Compared as Long: Kotlin's == between an Int and a Long value is always false.
            idleUntil { server.locations.any { it["lat"] == 39.9 && it["mark"] == stored.mark.toLong() } }
            // Disconnects before use closes the stub.
            TcpUtil.getInstance().disconnect(app)
        }
    }

    @Test
    fun dropsCloseFixesAndRestartsAfterRepeatsFailuresOrAStaleFix() {
        LocationHelper.getInstance().onForegroundChanged()
        deliver(fix(30.0, 1000))
        deliver(fix(30.5, 4000)) // under 2 s (device time) after the one stored
        assertEquals(30.0, state.getLastLocation()!!.latitude, 0.0)
        // 60 identical fixes (each 2 s later by device time) are taken, the 61st restarts
        repeat(61) {
            assertTrue(listening())
            // Backdates the stored fix by 2 s, so the next identical fix is not dropped as too
            // close and counts as a repeat.
            state.getLastLocation()!!.deviceTime -= 2_000
            deliver(fix(30.0, 1000))
        }
        // The 61st repeat stopped locating; listening comes back only after the retry delay.
        assertFalse(listening())
        afterRetryDelay()
        assertTrue(listening())

        // no fix for two intervals is a failure, then one every 3 s: the 21st in a row restarts
        deliver(fix(30.1, 9000))
        // Still listening after 63 s. The next 3 s bring the 21st failure in a row.
        looper.idleFor(Duration.ofSeconds(63))
        assertTrue(listening())
        looper.idleFor(Duration.ofSeconds(3))
        assertFalse(listening())
        afterRetryDelay()
        assertTrue(listening())

        // the minute check restarts when the last fix is older than 60 s
        state.getLastLocation()!!.deviceTime = now() - 50_000
        // Fires the minute check: 50 s is not over 60, so locating goes on.
        rxClock.advanceTimeBy(1, TimeUnit.MINUTES)
        looper.idle()
        assertTrue(listening())
        state.getLastLocation()!!.deviceTime = now() - 61_000
        rxClock.advanceTimeBy(1, TimeUnit.MINUTES)
        looper.idle()
        // 61 s is over 60, so locating stopped, and it is back after the retry delay.
        assertFalse(listening())
        afterRetryDelay()
        assertTrue(listening())

        // the home screen closes, opens again (setUp closed it once) and closes: no minute check is left
        LocationHelper.getInstance().destroy()
        // Neither close may leave a minute check or a retry behind.
        LocationHelper.getInstance().onForegroundChanged()
        LocationHelper.getInstance().destroy()
        rxClock.advanceTimeBy(1, TimeUnit.MINUTES)
        looper.idle()
        afterRetryDelay()
        assertFalse(listening())
    }

    @Test
    fun aStartAfterAFailedOneKeepsOneMinuteCheck() {
        // GPS off, so this first start fails; its minute check must not stay beside the second
        // start's.
        platform.setProviderEnabled(GPS_PROVIDER, false)
        LocationHelper.getInstance().onForegroundChanged()
        platform.setProviderEnabled(GPS_PROVIDER, true)
        rxClock.advanceTimeBy(30, TimeUnit.SECONDS)
        LocationHelper.getInstance().onForegroundChanged()
        // the stale fix from setUp restarts locating a minute after the second start, not the first
        rxClock.advanceTimeBy(30, TimeUnit.SECONDS)
        looper.idle()
        // 60 s after the first start and 30 after the second: no check has fired yet.
        assertTrue(listening())
        rxClock.advanceTimeBy(30, TimeUnit.SECONDS)
        looper.idle()
        // A minute after the second start, the stale fix from setUp has stopped locating. The
        // retry delay has not passed yet.
        assertFalse(listening())
    }

    @Test
    fun locationErrorsShowTheirDialogs() {
        Robolectric.buildActivity(Activity::class.java).setup().use {
            LocationHelper.getInstance().onForegroundChanged()
            // -1: the driver switches GPS off while locating
            platform.setProviderEnabled(GPS_PROVIDER, false)
            looper.idle()
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, confirmDialog("请打开GPS开关，否则功能无法正常使用")?.action)
            platform.setProviderEnabled(GPS_PROVIDER, true)

            // -2 and -3 arrive when the platform refuses the request; locating has stopped then
            for ((code, settings) in listOf(-2 to null, -3 to Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
                LocationHelper.getInstance().onForegroundChanged()
                val callback = LocationManager::class.java.getDeclaredField("callback")
                    .apply { isAccessible = true }.get(LocationManager.getInstance()) as LocationCallback
                // Stopped first, as the platform has when it refuses; the code then goes straight
                // to the callback.
                LocationManager.getInstance().stopLocation()
                // deliver is internal to the app's module
                LocationCallback::class.java.declaredMethods.first { it.name.startsWith("deliver") }.invoke(callback, code, null)
                looper.idle()
                assertEquals(settings, confirmDialog("请开启定位权限，否则功能无法正常使用")?.action)
                // -2 retries at once, -3 leaves it to the settings screen
                assertEquals(code == -2, listening())
            }
        }
    }

    /** Checks the latest dialog's message, presses its confirm button and returns the screen it opened. */
    private fun confirmDialog(message: String): android.content.Intent? {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(message, shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        // Null when confirming opened no screen, as for -2.
        return shadowOf(app).nextStartedActivity
    }
}
