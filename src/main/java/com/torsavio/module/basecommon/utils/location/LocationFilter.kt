/*
 * Scores each incoming fix from 0 to 100 by the speeds it implies against two short histories:
 * recent accepted points, and candidate points that failed the speed test. scoreLocation is the
 * only scoring entry point. It calls computeSpeedScore, which averages velocityScore over the
 * stored points using getWeight weights, and then decides which list the new point joins or
 * whether the candidates replace the recent list. All state lives in this object for the life of
 * the process, so the first call is passed unchecked and every later score depends on the order of
 * earlier calls.
 */
package com.torsavio.module.basecommon.utils.location

import android.location.Location
import com.fenrano.api.DriverStateManager
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.log.LogUtil

object LocationFilter {
    /**
     * A single reference point passes at 35 m/s or slower, since the 30 to 35 m/s band scores
     * exactly 50.
     */
    private const val MIN_SCORE = 50//最低位置分数
    /**
     * Ordered oldest first and capped at five by addRecent, so index 0 gets the largest weight in
     * getWeight.
     */
    private val recentLocations = ArrayList<VenusLocation>() //最近位置点
    private val candidateLocations = ArrayList<VenusLocation>() //候选位置点
    //是否第一个定位点，第一个点直接通过，不做过滤
    private var isFirst = true

    /**
     * Duplicates are skipped. The list is trimmed by removing its oldest entry, so the five
     * newest remain.
     */
    private fun addRecent(venusLocation: VenusLocation) {
        // Duplicates are judged by VenusLocation's equals.
        if (recentLocations.contains(venusLocation).not()) {
            recentLocations.add(venusLocation)
        }
        if (recentLocations.size > 5) {
            recentLocations.removeAt(0)
        }
    }

    // 用候选位置替换最近位置，并清空候选位置
    private fun promoteCandidates() {
        recentLocations.clear()
        recentLocations.addAll(candidateLocations)
        candidateLocations.clear()
    }

    /**
     * Same rules as addRecent, applied to the candidate list: no duplicates, and the oldest entry
     * is dropped past five.
     */
    private fun addCandidate(venusLocation: VenusLocation) {
        if (candidateLocations.contains(venusLocation).not()) {
            candidateLocations.add(venusLocation)
        }
        if (candidateLocations.size > 5) {
            candidateLocations.removeAt(0)
        }
    }

    /**
     * Logs the last fix held by DriverStateManager with its mark, which LocationHelper sets from
     * scoreLocation; nothing is logged when no fix is saved.
     */
    fun logCurrentLocation(){
        val lastLocation = DriverStateManager.getInstance().getLastLocation()
        lastLocation?.let {
            val mark = lastLocation.mark
            LogUtil.e("===","===lat:${lastLocation.latitude},lon:${lastLocation.longitude}" +
                    "===time:${lastLocation.locationTime}===mark:${mark}")
        }
    }

    /**
     * Returns the speed score used as the fix's mark; 1 is returned only on the first call.
     * Example with no candidates and one recent point: a fix 150 m away and 5 s later moves at 30
     * m/s, scores 70, passes MIN_SCORE, joins the recent list and clears the candidates; at 45 m/s
     * it would score 10 and become a candidate instead.
     */
    fun scoreLocation(venusLocation: VenusLocation): Int {
        if (isFirst) {
            //这个默认进来的第一个是成功的数据！
            isFirst = false
            recentLocations.add(venusLocation)
            return 1
        }
        //候选队列是空的 只依靠最近位置数据
        if (candidateLocations.isEmpty()) {
            val speedScore = computeSpeedScore(venusLocation, recentLocations)
            if (speedScore >= MIN_SCORE) {
                //如果新的大于最低阈值 也就是把新的数据加入到最近定位数据中 并且把备选名单清空
                addRecent(venusLocation)
                clearCandidates()
            } else {
                //如果新的 小于最低阈值 也就是 加入到备选名单中
                addCandidate(venusLocation)
            }
            return speedScore

        } else {
            //第一个备选名单
            val speedScore1 = computeSpeedScore(venusLocation, candidateLocations)
            //如果第一个备选名单不通过，第二个 依靠最近位置点 收尾
            if (speedScore1 < MIN_SCORE) {
                // When the candidates reject the point, the recent list alone decides, as in the
                // branch with no candidates.
                val speedScore2 = computeSpeedScore(venusLocation, recentLocations)
                if (speedScore2 >= MIN_SCORE) {
                    addRecent(venusLocation)
                    clearCandidates()
                } else {
                    addCandidate(venusLocation)
                }
                return speedScore2

            } else {
                // 第一个备选名单通过了
                val speedScore2 = computeSpeedScore(venusLocation, recentLocations)

                // The point agrees with the candidates; its score against the recent list is only
                // returned and does not decide where the point goes.
                return if (candidateLocations.size < 5) {
                    //候选名单不足5个，加入候选名单
                    addCandidate(venusLocation)
                    speedScore2
                } else {
                    // 更新 候选数据的长度已经够多，已经有代表性的值
                    if (recentLocations.size < 5) {
                        // Five candidates replace a recent list holding fewer than five points;
                        // the new point is then appended, and addRecent trims the list back to
                        // five.
                        promoteCandidates()
                        addRecent(venusLocation)
                        speedScore1
                    } else {
                        // Both lists hold five points here, so the two weighted sums use the same
                        // weights and can be compared directly.
                        val compareAccuracy = compareAccuracy(recentLocations, candidateLocations)
                        // Negative means the recent list has the lower weighted accuracy sum; the
                        // candidates are then dropped and the point joins the recent list.
                        if (compareAccuracy < 0) {
                            //最近的通过点比备选的定位精准度高(加入最近)
                            addRecent(venusLocation)
                            clearCandidates()
                            speedScore2
                        } else {
                            //备选点定位精准度高（备选上位）
                            promoteCandidates()
                            addRecent(venusLocation)
                            speedScore1
                        }
                    }

                }
            }
        }

    }

    private fun clearRecent() {
        recentLocations.clear()
    }

    private fun clearCandidates() {
        candidateLocations.clear()
    }

    // <editor-fold desc="权重占比算法">
    // <editor-fold desc="速度">
    /**
     * 根据给定位置点列表计算新位置点的速度评分（加权平均）
     */
    private fun computeSpeedScore(
        newLocation: VenusLocation,
        locations: ArrayList<VenusLocation>
    ): Int {
        // Example: two stored points implying 10 m/s (score 100, weight 1.0) and 32 m/s (score 50,
        // weight 0.8) give (100 + 40) / 1.8 = 77.7, which is returned as 77.
        var totalWeight = 0.0 //总权重
        var score = 0.0 //分值
        for ((index, location) in locations.withIndex()) {
            // compute velocity
            val meters = distanceMeters(
                location.longitude,
                location.latitude,
                newLocation.longitude,
                newLocation.latitude
            )
            // Integer seconds. For example, 100 m over 5000 ms gives 20 m/s, which scores 100.
            // Under a second counts as one second, so a fix at the same time is not divided by zero.
            val seconds = ((newLocation.locationTime - location.locationTime) / 1000).let { if (it == 0L) 1L else it }

            //距离 除以时长 = 速度
            val velocity = meters / seconds


            // The weight follows list position, so the oldest stored point counts most and the
            // newest counts least.
            val weight = getWeight(index)
            totalWeight += weight
            score += velocityScore(velocity) * weight
        }
        // Checked after the loop, which adds nothing for an empty list; returning 100 avoids
        // dividing by a zero total weight.
        if (locations.isEmpty()) {
            return 100
        }

        // weighted average score
        score /= totalWeight
        // toInt truncates, so an average of 49.9 fails MIN_SCORE.
        return score.toInt()

    }

    /**
     * @param lon1 第一个点经度
     * @param lat1 第一个点纬度
     * @param lon2 第二个点经度
     * @param lat2 第二个点纬度
     * @return 返回两点的距离，单位：米
     */
    private fun distanceMeters(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Float {
        // The provider names are only labels; distanceTo returns the ellipsoidal distance in
        // meters.
        val a = Location("A")
        a.longitude = lon1
        a.latitude = lat1
        val b = Location("B")
        b.longitude = lon2
        b.latitude = lat2
        return a.distanceTo(b)
    }

    /**
     * Returns the sign of comparing the two weighted accuracy sums: negative when the recent sum
     * is smaller, zero when they are equal, positive otherwise.
     */
    private fun compareAccuracy(
        recentLocations: ArrayList<VenusLocation>,
        candidates: ArrayList<VenusLocation>
    ): Int {
        var score1 = 0.0
        var score2 = 0.0

        var index = 0
        var weight: Double
        for (venusLocation in recentLocations) {
            weight = getWeight(index)
            score1 += venusLocation.accuracy * weight
            index++
        }

        index = 0

        for (venusLocation in candidates) {
            weight = getWeight(index)
            score2 += venusLocation.accuracy * weight
            index++
        }


        return score1.compareTo(score2)
    }

    /**
     * 通过速度区间设置打分
     *
     * @param velocity 速度
     * @return 参数 [0,0-20] 评分 = 100  [1,20-25] 评分 = 90  [1,25-30] 评分 = 70
     * [1,30-35] 评分 = 50  [1,35-40] 评分 = 30 其它评分 = 10
     */
    private fun velocityScore(velocity: Float): Int {
        // The first matching branch wins, so boundary values take the higher score: exactly 20.0
        // m/s scores 100 and exactly 35.0 scores 50. Speeds above 40 or below 0 score 10.
        return if (velocity.toDouble() >= 0 && velocity.toDouble() <= 20.0) {
            100
        } else if (velocity.toDouble() >= 20.0 && velocity.toDouble() <= 25.0) {
            90
        } else if (velocity.toDouble() >= 25.0 && velocity.toDouble() <= 30.0) {
            70
        } else if (velocity.toDouble() >= 30.0 && velocity.toDouble() <= 35.0) {
            50
        } else if (velocity.toDouble() >= 35.0 && velocity.toDouble() <= 40.0) {
            30
        } else {
            10
        }
    }


    /**
     * 权重占比换算 5个: 1,0.8,0.6,0.4,0.2 通过下角标判断 靠前的置信度更高
     */
    private fun getWeight(index: Int): Double {
        // Indices past 4 weigh nothing; the lists passed in hold at most five points, so every
        // stored point gets a weight.
        return when (index) {
            0 -> 1.0
            1 -> 0.8
            2 -> 0.6
            3 -> 0.4
            4 -> 0.2
            else -> 0.0
        }
    }
    // </editor-fold>


}
