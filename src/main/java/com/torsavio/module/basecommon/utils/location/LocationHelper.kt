/*
 * Runs the app's location session as a process-wide singleton that is also its own LifecycleOwner.
 * Any value posted to LocationLiveData.stateLiveData starts location updates once, guarded by
 * started, together with a minute-by-minute staleness check. Each fix is given a city code,
 * throttled, checked for repeats, scored by LocationFilter, saved to DriverStateManager, reported
 * over TCP, broadcast and posted to locationLiveData. Repeated failures, identical fixes or a
 * stale last fix call scheduleRetry, which stops updates and starts them again after three
 * seconds. destroy sends ON_DESTROY to dispose every bound stream, then installs a fresh CREATED
 * registry and clears started for the next start.
 */
package com.torsavio.module.basecommon.utils.location

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.fenrano.api.HuaweiLocationCompat
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.http.extens.async
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.location.amap.LocationManager
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.location.common.util.LocationUtil
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.device.IntentUtil
import com.bralevex.library.util.device.RomUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * 定位管理类，负责系统定位业务的实现
 */
class LocationHelper : LifecycleOwner {
    private val TAG = "LocationHelper"
    /**
     * A var because a registry that has reached DESTROYED cannot move back, so destroy installs a
     * new one.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)
    private var sameLocationCount = 0 //相同位置出现次数
    private var locationFailCount = 0 //连续定位失败次数

    /**
     * The observer is never removed, and LiveData requires observeForever on the main thread, so
     * getInstance must first run there. Any posted value, true or false, calls
     * onForegroundChanged.
     */
    init {
        LocationLiveData.getInstance().stateLiveData.observeForever {
            onForegroundChanged()
        }
        // Moves the registry to CREATED so that streams bound with bindLifecycle stay live until
        // ON_DESTROY.
        create()
    }

    companion object {
        private const val MIN_LOCATION_INTERVAL_MS: Long = 2000; //定位最小间隔时长
        private const val MAX_FAIL_COUNT: Int = 20 //最大失败次数
        private const val LOCATION_INTERVAL_MS: Long = 3000 //定位间隔时长
        private const val MAX_SAME_LOCATION_COUNT: Int = 60 //连续相同位置最大次数
        /**
         * Compared with server time minus the last fix's device time in restartIfStale.
         */
        private const val STALE_LOCATION_MS: Int = 60000 // 点位陈旧阈值：60 秒
        /**
         * lazy is synchronized by default, so the process has one instance.
         */
        private val lazyInstance by lazy { LocationHelper() }

        @JvmStatic
        fun getInstance(): LocationHelper {
            return lazyInstance
        }
    }

    /**
     * Shown only when a foreground activity exists; the dialog cannot be cancelled, so the user
     * either opens permission settings or ends the process.
     */
    private fun showLocationPermissionDialog() {
        val currentActivity = ActivityLifecycleManager.foregroundActivity
        currentActivity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage("请开启定位权限，否则功能无法正常使用")
                .setPositiveButton("确定") { _, _ ->
                    IntentUtil.gotoPermissionSettings(it)
                }
                .setNegativeButton("关闭") { _, _ ->
                    killApp()
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * exitProcess runs only if killProcess returns.
     */
    private fun killApp() {
        Process.killProcess(Process.myPid()) //自杀
        exitProcess(0)
    }

    private fun startLocation() {
        // Prefers the foreground activity and falls back to the application context; the callback
        // below holds only the application context.
        val context = ActivityLifecycleManager.foregroundActivity ?: BaseApplication.appContext
        val applicationContext = context.applicationContext
        if (!LocationUtil.gpsIsOpen(context)) {
            // Resetting started lets the next stateLiveData emission try again; no dialog is shown
            // for this case.
            started = false
            return
        }

        // 权限预检查，缺少任一权限则不启动定位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any missing permission stops the start the same way GPS being off does.
            val permissions = LocationUtil.setupPermissions(false)
            for (permission in permissions) {
                if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    started = false
                    return
                }
            }
        }

        // Mock locations are disabled, and updates are requested every LOCATION_INTERVAL_MS.
        LocationManager.getInstance().mockEnable(false).requestLocationInterval(
            context,
            LOCATION_INTERVAL_MS
        ) {
            onLocationChanged { errorCode, venusLocation ->

                when (errorCode) {
                    LocationManager.ERROR_NO_LOCATION_PERMISSION -> {
                        showLocationPermissionDialog()
                        started = false
                    }

                    LocationManager.ERROR_GPS_OFF -> {
                        //未打开GPS开关
                        showGpsOffDialog()
                        started = false
                    }

                    LocationManager.ERROR_PERMISSION -> {
                        //未获取定位权限
                        showPermissionRetryDialog()
                        started = false
                    }

                    LocationManager.ERROR_NO_FIX -> {
                        onLocationFail(errorCode)
                    }

                    0 -> {
                        // A success code without a location is dropped and not counted as a
                        // failure.
                        venusLocation?.run {
                            onLocationUpdate(this)
                        }
                    }

                    else -> {
                        onLocationFail(errorCode)
                    }
                }

                // Runs after every callback, whatever the error code, on devices that RomUtil
                // matches.
                if (RomUtil.isHuawei()) {
                    HuaweiLocationCompat.onLocationCallback(applicationContext)
                }
            }
        }
    }

    private fun stopLocating() {
        LocationManager.getInstance().stopLocation()
    }

    private fun showGpsOffDialog() {
        val currentActivity = ActivityLifecycleManager.foregroundActivity
        currentActivity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage("请打开GPS开关，否则功能无法正常使用")
                .setPositiveButton("确定") { _, _ ->
                    IntentUtil.openGpsSettings(it)
                }
                .setNegativeButton("关闭") { _, _ ->
                    killApp()
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * The retry button calls startLocation directly, outside the started check in
     * onForegroundChanged.
     */
    private fun showPermissionRetryDialog() {
        val currentActivity = ActivityLifecycleManager.foregroundActivity
        currentActivity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage("请开启定位权限，否则功能无法正常使用")
                .setPositiveButton("确定") { _, _ ->
                    startLocation()
                }
                .setNegativeButton("关闭") { _, _ ->
                    killApp()
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Stops updates now and starts them again three seconds later. The delay is bound to
     * ON_DESTROY, so a destroy within those seconds cancels the restart; started stays true
     * meanwhile, so onForegroundChanged does not open a second session.
     */
    private fun scheduleRetry() {
        stopLocating()
        Observable.just(1)
            .delay(3, TimeUnit.SECONDS)
            .async()
            .bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
            .subscribe { startLocation() }
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * If formatting the server time throws, falls back to the device clock's epoch milliseconds as
     * text.
     */
    private fun formatServerTime(): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            sdf.format(Date(VenusTimeManager.INSTANCE.serverTime))
        } catch (e: Exception) {
            System.currentTimeMillis().toString()
        }
    }

    /**
     * Set only in onForegroundChanged; cleared by destroy, whenever startLocation cannot run, and
     * on permission or GPS errors.
     */
    private var started = false

    /** The running minute check; a new start replaces it, so only one runs. */
    private var periodicCheck: Disposable? = null

    private fun startPeriodicCheck() {
        // Fires every minute until ON_DESTROY. A start after a failed one (started reset) ends
        // the earlier check first.
        periodicCheck?.dispose()
        // The first tick comes one minute after the start.
        periodicCheck = Observable.interval(1, TimeUnit.MINUTES)
            .async()
            .bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
            .subscribe {
                restartIfStale()
            }
    }

    /**
     * Example: a server time of 200000 and a last device time of 130000 differ by 70000 ms, above
     * STALE_LOCATION_MS, so a retry is scheduled. With no saved fix nothing happens.
     */
    private fun restartIfStale() {
        val last = DriverStateManager.getInstance().getLastLocation()
        if (last != null) {
            val now = VenusTimeManager.INSTANCE.serverTime
            if (now - last.deviceTime > STALE_LOCATION_MS) {
                scheduleRetry()
            }
        }
    }

    /** Ends what the last start bound, then starts the lifecycle again (CREATED) for the next one. */
    fun destroy() {
        // ON_DESTROY on the old registry disposes the minute check and any pending retry before
        // the replacement is created.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        lifecycleRegistry = LifecycleRegistry(this)
        create()
        // After the stop, started is cleared so the next stateLiveData emission starts updates
        // again.
        stopLocating()
        started = false
    }

    /**
     * Synchronized so two callers cannot both see started as false and start twice; the emitted
     * value itself is never read.
     */
    @Synchronized
    fun onForegroundChanged() {
        if(!started){
            started = true
            startLocation()
            startPeriodicCheck()
        }
    }

    fun create() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    /**
     * 按给定时间阈值进行陈旧检查，超过阈值则重启定位
     */
    fun restartIfStaleAfter(thresholdMs: Long) {
        val last = DriverStateManager.getInstance().getLastLocation()
        if (last != null) {
            val now = VenusTimeManager.INSTANCE.serverTime
            if (now - last.deviceTime > thresholdMs) {
                scheduleRetry()
            }
        }
    }

    private fun onLocationUpdate(location: VenusLocation) {
        // Any fix ends the run of consecutive failures counted by onLocationFail.
        locationFailCount = 0
        //cityCode为空时，使用上次定位或默认的cityCode
        if (location.cityCode.isNullOrEmpty()) {
            // Fallback order: the city code of the last saved fix, otherwise the default
            // location's.
            val lastLocation = DriverStateManager.getInstance().getLastLocation()
            location.cityCode = if (lastLocation?.cityCode.isNullOrEmpty()) {
                DriverStateManager.getInstance().getDefaultLocation().cityCode
            } else {
                lastLocation?.cityCode
            }
        }

        //与上次定位间隔小于2S不更新
        val lastLocation = DriverStateManager.getInstance().getLastLocation()
        if (lastLocation != null) {
            // Example: a last device time of 10000 and a new one of 11500 differ by 1500 ms, so
            // the fix is dropped before scoring, saving or reporting.
            if (location.deviceTime - lastLocation.deviceTime < MIN_LOCATION_INTERVAL_MS) {
                return
            }
            // Same coordinates and same location time count as a repeat; only fixes that pass the
            // interval check are counted.
            if (location.latitude == lastLocation.latitude && location.longitude == lastLocation.longitude && location.locationTime == lastLocation.locationTime) {
                sameLocationCount++
            } else {
                sameLocationCount = 0
            }
            // 连续相同位置超过60次，重启定位
            if (sameLocationCount > MAX_SAME_LOCATION_COUNT) {
                // The 61st consecutive repeat restarts location and is itself not saved.
                scheduleRetry()
                sameLocationCount = 0
                return
            }
        }

        // The score only marks the fix: every fix reaching this point is saved, reported and
        // posted whatever its score. If scoring throws, the mark keeps its incoming value.
        try {
            location.mark = LocationFilter.scoreLocation(location)
        } catch (e: Exception) {

        }
        // Saved after the mark is set, so later reads of the last fix, as in
        // LocationFilter.logCurrentLocation, carry the score. The interval, repeat and staleness
        // checks also compare against this saved fix.
        DriverStateManager.getInstance().saveLocation(location)
        TcpUtil.getInstance().reportLocation(location)
        sendGpsSignalBroadcast(location.gpsAccuracyBad)
        // postValue works from any thread; if several values are posted before delivery, observers
        // see only the latest.
        LocationLiveData.getInstance().locationLiveData.postValue(location)
    }

    private fun sendGpsSignalBroadcast(gpsAccuracyBad: Boolean) {
        val context = BaseApplication.appContext
        val intent = Intent().apply {
            action = "cn.skio.ldcx.driver.action.gps_signal_changed"
            // The extra is 4 when accuracy is flagged bad, otherwise 3.
            putExtra("gps", if (gpsAccuracyBad) 4 else 3)
        }
        context.sendBroadcast(intent)
    }

    private fun onLocationFail(errorCode: Int) {
        LogUtil.e(TAG, "locationFail error = " + errorCode)
        // The 21st consecutive failure schedules a retry and resets the count; a successful fix
        // also resets it.
        locationFailCount++
        if (locationFailCount > MAX_FAIL_COUNT) {
            scheduleRetry()
            locationFailCount = 0
        }
    }

}
