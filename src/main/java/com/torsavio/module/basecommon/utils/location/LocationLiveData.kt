/*
 * Process-wide holder of two LiveData streams: locationLiveData carries each saved fix from
 * LocationHelper, and any value posted to stateLiveData makes LocationHelper try to start
 * locating.
 */
package com.torsavio.module.basecommon.utils.location

import androidx.lifecycle.MutableLiveData
import com.bralevex.library.location.common.entity.VenusLocation

/**
 * 定位流单例，对外广播定位结果
 */
class LocationLiveData private constructor() {
    var locationLiveData = MutableLiveData<VenusLocation>()
    var stateLiveData = MutableLiveData<Boolean>()
    companion object {
        /**
         * 线程安全懒加载确保的单例对象
         */
        private val lazyInstance by lazy { LocationLiveData() }

        /**
         * 获取数据仓库单例
         */
        @JvmStatic
        fun getInstance(): LocationLiveData {
            return lazyInstance
        }
    }
}
